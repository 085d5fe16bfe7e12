/*
 * A PingCoreBase with default constructor arguments and no overrides.
 */
package com.zenlelix.rocket.moudle.boost.ping.core

class DefaultPinger : PingCoreBase() {

}
