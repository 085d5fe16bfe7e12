/*
 * Persistence contract for cached statistics log beans: add, bulk add, delete, upsert, count, and
 * fetch by id, by plain limit, by failure count or by time.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog.storage

import com.zenlelix.rocket.brirorex.log.statisticslog.bean.StatisticsLogBean

/**
 * The shown implementation treats id 0 as unset: delete and updateIfAdd ignore such beans, and add
 * returns the result of the DAO create call.
 */
interface IStatisticsLogStorage {

    /**
     * 添加单个日志，并返回ID
     */
    fun add(bean: StatisticsLogBean) : Long

    /**
     * 批量添加
     */
    fun addList(list: List<StatisticsLogBean>)

    /**
     * 删除单个日志
     */
    fun delete(bean: StatisticsLogBean)

    /**
     * 删除全部日志
     */
    fun deleteAll()

    /**
     * 删除多个日志
     */
    fun deleteList(list: List<StatisticsLogBean>)

    /**
     * 获取所有日志
     */
    fun getAll(): List<StatisticsLogBean>

    /**
     * 日志缓存条数
     */
    fun getCacheCount(): Long

    /**
     * 根据id获取单个日志
     */
    fun getLogById(id: Long) : StatisticsLogBean?

    /**
     * 获取指定数目日志
     */
    fun getNumberLogs(size: Int): List<StatisticsLogBean>

    /**
     * 按失败次数获取指定数目日志
     */
    fun getNumberLogsByFailedCount(size: Int): List<StatisticsLogBean>

    /**
     * 按时间获取指定数目日志
     */
    fun getNumberLogsByTime(size: Int): List<StatisticsLogBean>

    /**
     * 已存在则替换，不存在则新增
     */
    fun updateIfAdd(bean: StatisticsLogBean)

    /**
     * 同上，批量
     */
    fun updateListIfAdd(list: List<StatisticsLogBean>)
}
