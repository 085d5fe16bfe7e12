/*
 * Groups the string codes that identify statistics events: event types, and the event IDs under
 * each type.
 */
package com.zenlelix.rocket.brirorex.log.statisticslog

interface StatisticsLogConstant {

    interface EventType {
        companion object {
            /**
             * 请求api
             */
            const val EVENT_TYPE_API = "1"

            /**
             * 记录小火箭产生的日志
             */
            const val EVENT_TYPE_ROCKET = "2"
        }
    }

    interface ApiEventId {
        companion object {
            /**
             * 请求api结果的记录ID
             */
            const val EVENT_ID_RESULT = "1-1"
        }
    }

    /**
     * Each ID is the owning EventType value, a dash and a sequence number, so "2-1" belongs to
     * type "2". BoosterStatisticsCenter sends 2-1 and 2-2 as real-time logs.
     */
    interface RocketEventId {
        companion object {
            /**
             * 加速开启的记录ID
             */
            const val EVENT_ID_START = "2-1"

            /**
             * 加速开启过程出现中断的记录ID
             */
            const val EVENT_ID_INTERRUPT = "2-2"

            /**
             * 加速质量的记录ID
             */
            const val EVENT_ID_QUALITY = "2-3"
        }
    }

}
