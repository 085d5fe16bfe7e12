/*
 * Builds a tunnel configuration from a booster request, serializes it to JSON with Gson and writes
 * it to a file so that later steps can find it through the request. intercept passes along a
 * request that already carries an error. Otherwise it calls getTclConfig to fill the nested
 * ConfigBean, ConfigNodeBean, ArqBean and NetWaveBean values, logs the JSON twice and writes the
 * file. It then stores the file's absolute path in request.tclConfigFile. Each return in intercept
 * calls chainProceed once, either plain or with a TCLError, so a failure here still moves the
 * chain on.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import android.util.Base64

import androidx.annotation.Keep

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.service.BoosterStep
import com.zenlelix.rocket.brirorex.utils.BoosterLogger
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.blankj.utilcode.util.GsonUtils

import java.io.File

import org.json.JSONObject

/**
 * Runs as the LoadTclConfig step, and its only output is the file path put on the request.
 */
internal class TCLConfigInterceptor : BoosterInterceptor {

    companion object {
        /**
         * Not private, unlike the other addresses, and written as local_dns in every config.
         */
        const val IP_DNS_LOCAL = "172.19.0.10"

        /**
         * Resolved against noBackupFilesDir, and an existing file of this name is overwritten each
         * run.
         */
        const val CONFIG_FILE_NAME = "tap-booster.conf"
        private const val TUN_NAME = "tun0"
        private const val IP_CLIENT = "172.19.0.1"
        private const val IP_GATEWAY = "172.19.0.2"

        // 重发策略
        const val RESEND_OPEN : Int = 1
        const val RESEND_CLOSE: Int = 0

        /**
         * Written as crypto_method whenever a node's arch is null or empty.
         */
        private const val CIPHER_NONE = "none"
    }

    @Keep
    data class ConfigBean(
        // dec int64_t 游戏 id
        val appid: Long,
        // dec int64_t 用户 id
        val uid: Long,
        // str tun device name
        val tun: String,
        // dec int log level, -1 is null
        val log_level: Int,
        // dec int 0是单通道，1是TAPBUS，2是双通道分流；
        val mode: Int,
        // str client_ip 172.19.0.1
        val client_ip: String,
        // str gateway_ip 172.19.0.2
        val gateway_ip: String,
        // str lcoal_dns 挟持的 dns server 地址 172.19.0.10
        val local_dns: String,
        // [str_arr] remote_dns 远端 dns 列表
        val remote_dns: List<String>?,
        // [str_arr] wifi_dns wifi下dns
        val wifi_dns: List<String>?,
        // [str_arr] celluar_dns 4g下dns
        val cellular_dns: List<String>?,
        // str trans_listen 远端 DNS server 转发时候本地监听地址 (fmt: ip:port)
        val trans_listen: String = "",
        // str trans_server remote dns server 的地址 (fmt: ip:port)
        val trans_server: String? = "",
        // [str arr]acl_cfg acl file list e.g.[/root/youxi/whitelist.txt, /root/youxi/pac1.txt]
        val acl_cfg: List<String>?,
        // 0,按规则分流；1，无条件走远端；2，无条件走直连（只限制在 mode 0，在mode1有效）
        val force_direct: Int = 0,
        // [ConfigNodeBean] 节点列表
        val nodes: List<ConfigNodeBean>,
        val arq: ArqBean = ArqBean(),
        // 给直连选项的回复都是mode2的；
        val lwip_direct: Int = 1
    )

    /**
     * Holds at most one entry per tag ("BlackHouse", "HighSpeed", "Download").
     */
    @Keep
    data class ConfigNodeBean(
        // src 节点名称
        val tag: String,
        // str 节点ip
        val host: String,
        // int 节点 port
        val port: Int,
        // str nonce 节点随机数
        val nonce: String,
        // str key 节点 key
        val key: String,
        // str crypto_method
        val crypto_method: String,
        // str 节点 token
        val token: String,
    )

    /**
     * getTclConfig sets only open (to RESEND_OPEN), so every other tuning value comes from these
     * defaults.
     */
    @Keep
    data class ArqBean(
        // int 是否开启重发
        val open: Int = 0,
        // int arq池容量
        val poolSize: Int = 50,
        // int arq池缓冲容量
        val poolCap: Int = 16,
        // int arq 快速重传阈值
        val fastLimit: Int = 5,
        // int arq 慢启动重传超时时间
        val tmoutD: Int = 15,
        // int arq 快启动重传超时时间
        val tmoutZ: Int = 80,
        // int arq 重传超时时间
        val tmoutItv: Int = 10,
        // int arq rtt采样数量
        val rttStatLen: Int = 10,
        // object arq 网络波动检测
        val netWave: NetWaveBean = NetWaveBean()
    )

    /**
     * Always built with its defaults here, through ArqBean's default netWave.
     */
    @Keep
    data class NetWaveBean(
        // int 采样间隔（毫秒）
        val interval: Int = 5000,
        // int 少包告警阈值
        val alarmLmt: Int = 100,
        // int 告警限定采样次数
        val alarmCnt: Int = 3,
        // int 少包重发阈值
        val resendLmt: Int = 150,
        // int packet队列长度阈值（最大值）
        val maxVal: Int = 5,
        // int RTT队列长度阈值（最小值）
        val minVal: Int = 40
    )

    /**
     * Missing parts of the request become 0, an empty list or null fields rather than an error.
     */
    private fun getTclConfig(request: BoosterRequest): ConfigBean {
        val nodes = mutableListOf<ConfigNodeBean>()
        /**
         * The first node that lists a mode wins that tag, and one node can fill several tags. For
         * example, A{BlackHouse, HighSpeed} followed by B{HighSpeed, Download} gives BlackHouse=A,
         * HighSpeed=A and Download=B. A null authResponseBean leaves nodes empty.
         */
        request.authResponseBean?.nodes?.forEach { node ->
            if (node.modes.contains("BlackHouse") &&
                nodes.find { it.tag == "BlackHouse" } == null) {
                nodes.add(
                    ConfigNodeBean(
                        "BlackHouse",
                        node.addr,
                        node.port,
                        node.nonce ?: "",
                        node.key ?: "",
                        node.arch.takeIf { !it.isNullOrEmpty() } ?: CIPHER_NONE,
                        node.token ?: ""
                    )
                )
            }
            if (node.modes.contains("HighSpeed") &&
                nodes.find { it.tag == "HighSpeed" } == null) {
                nodes.add(
                    ConfigNodeBean(
                        "HighSpeed",
                        node.addr,
                        node.port,
                        node.nonce ?: "",
                        node.key ?: "",
                        node.arch.takeIf { !it.isNullOrEmpty() } ?: CIPHER_NONE,
                        node.token ?: ""
                    )
                )
            }
            if (node.modes.contains("Download") &&
                nodes.find { it.tag == "Download" } == null) {
                nodes.add(
                    ConfigNodeBean(
                        "Download",
                        node.addr,
                        node.port,
                        node.nonce ?: "",
                        node.key ?: "",
                        node.arch.takeIf { !it.isNullOrEmpty() } ?: CIPHER_NONE,
                        node.token ?: ""
                    )
                )
            }
        }

        val remoteDns = mutableListOf<String>()
        request.configBean?.dnsList?.forEach {
            remoteDns.add(it)
        }
        /**
         * Two fixed servers are used when dnsList is null or empty, so remote_dns is never empty.
         */
        if (remoteDns.isEmpty()) {
            remoteDns.add("114.114.114.114")
            remoteDns.add("8.8.8.8")
        }

        /**
         * appid and uid fall back to 0. mode maps SingleChannel→0, SmartDoubleChannel→1 and
         * DoubleChannel→2.
         */
        return ConfigBean(
            appid = request.gameBean?.gameId ?: 0,
            uid = request.userId ?: 0,
            tun = TUN_NAME,
            log_level = request.logLevel,
            mode = when (request.boosterMode) {
                BoosterMode.SingleChannel -> 0
                BoosterMode.SmartDoubleChannel -> 1
                BoosterMode.DoubleChannel -> 2
            },
            client_ip = IP_CLIENT,
            gateway_ip = IP_GATEWAY,
            local_dns = IP_DNS_LOCAL,
            remote_dns = remoteDns,
            wifi_dns = request.wifiDns,
            cellular_dns = request.cellularDns,
            acl_cfg = request.aclFiles,
            nodes = nodes,
            arq = ArqBean(open = RESEND_OPEN),
            lwip_direct = 1
        )
    }

    override val boosterStep: BoosterStep
        get() = BoosterStep.LoadTclConfig

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("TCLConfigInterceptor intercept start.")
        // An earlier step already failed, so the config is skipped and the existing error travels
        // on.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }

        val request = chain.request

        // Booster TCL config.
        val tclConfig = getTclConfig(request)
        // Parsing back into JSONObject serves only to pretty-print with an indent of 4 for the
        // debug log.
        BoosterLogger.d("TCL Config:\n${JSONObject(GsonUtils.toJson(tclConfig)).toString(4)}")
        // The request log gets the same JSON as Base64, and Base64.DEFAULT wraps its output into
        // lines.
        request.log("TCL Config:\n${Base64.encodeToString(GsonUtils.toJson(tclConfig).toByteArray(), Base64.DEFAULT)}")

        try {
            // Write this config file to local app directory.
            val configFile = File(BriroRex.config?.noBackupFilesDir, CONFIG_FILE_NAME)
            // When creation fails the write is skipped, and the exists check below turns that into
            // an error.
            if (BoosterUtils.createOrExistsFile(configFile)) {
                configFile.writeText(GsonUtils.toJson(tclConfig))
            }
            // Returns after reporting, so tclConfigFile stays unset on this path.
            if (!configFile.exists()) {
                chainProceed(chain, BoosterCoreError(BoosterErrorType.TCLError, "TCL config is not exists"))
                return
            }
            // Set only once the file is confirmed to exist.
            request.tclConfigFile = configFile.absolutePath
        } catch (e: Exception) {
            // Write or I/O failures are wrapped with their cause and passed on through the chain.
            chainProceed(chain, BoosterCoreError(BoosterErrorType.TCLError, "TCL config file exception", e))
            return
        }
        // Reached only on success, with tclConfigFile set.
        chainProceed(chain)
    }
}
