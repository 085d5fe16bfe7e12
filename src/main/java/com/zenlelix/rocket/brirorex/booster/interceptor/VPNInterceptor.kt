/*
 * Sets up and starts the VPN tunnel as one step in a chain of booster interceptors. intercept
 * takes the request's VPN builder and adds a fixed private address. Except on x86 emulators, it
 * also adds the request's routes plus two host routes. It then picks which apps use the tunnel,
 * based on the sandbox package list or the request's proxy mode. Finally it sets MTU, DNS, session
 * name and configure intent, calls establish, stores the connection on the request and hands
 * control on through chainProceed, adding an error when setup fails. When the rest of the chain
 * returns, it closes whatever connection the request still holds.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import android.app.PendingIntent
import android.content.pm.ApplicationInfo
import android.os.Build
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.config.ProxyMode
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.service.BoosterStep
import com.blankj.utilcode.util.GsonUtils
import com.zenlelix.rocket.brirorex.utils.parseCIDR

internal class VPNInterceptor: BoosterInterceptor {

    companion object {

        const val TAG = "MyVpnService"

        // 给当前vpn设置的ip
        private const val PRIVATE_VLAN4_CLIENT = "172.19.0.1"
        /**
         * The router address is only ever added as a /32 host route, while the client address
         * carries the /24 prefix.
         */
        private const val PRIVATE_VLAN4_ROUTER = "172.19.0.2"

        // vpn地址的前缀
        private const val ADDRESS_PREFIX = "24"
        private const val ROUTER_PREFIX = "32"

        // vpn的默认mtu
        private const val VPN_MTU = 1400
    }

    /**
     * 移除应用市场包名
     */
    private fun MutableList<String>.exludeStorePkgs() {
        // remove deletes only the first matching entry and ignores names that are absent, so the
        // list is changed in place without error.
        this.remove("com.xiaomi.market")
        this.remove("com.huawei.appmarket")
        this.remove("com.meizu.mstore")
        this.remove("com.oppo.market")
        this.remove("com.bbk.appstore")
        this.remove("com.heytap.market")
        this.remove("com.sec.android.app.samsungapps")
        this.remove("com.lenovo.leos.appstore")
        this.remove("zte.com.market")
        this.remove("com.yulong.android.coolmart")
        this.remove("com.gionee.aora.market")
    }

    /**
     * Collects package names flagged as system apps or updated system apps. If there is no config
     * or application, or the package query throws, the result is empty.
     */
    private fun getDeviceSystemPackages(): List<String> {

        val installedPackages = try {
            BriroRex.config?.application?.packageManager?.getInstalledPackages(0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val result = ArrayList<String>()
        installedPackages?.forEach {
            // Packages without applicationInfo are left out rather than classed as system or user.
            it.applicationInfo?.flags?.let { flag ->
                val isSystemPackage = flag and ApplicationInfo.FLAG_SYSTEM > 0 || flag and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP > 0
                if (isSystemPackage) {
                    result.add(it.packageName)
                }
            }
        }
        return result
    }

    /**
     * This is the complement of getDeviceSystemPackages: a package counts only when neither flag
     * is set, so flags of 0 make it a user package.
     */
    private fun getDeviceUserPackages(): List<String> {

        val installedPackages = try {
            BriroRex.config?.application?.packageManager?.getInstalledPackages(0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val result = ArrayList<String>()
        installedPackages?.forEach {
            it.applicationInfo?.flags?.let { flag ->
                val isUserPackage = flag and ApplicationInfo.FLAG_SYSTEM <= 0 && flag and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP <= 0
                if (isUserPackage) {
                    result.add(it.packageName)
                }
            }
        }
        return result
    }

    override val boosterStep: BoosterStep
        get() = BoosterStep.VpnStart

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("VPNInterceptor intercept start.")
        // When an earlier step has failed, VPN setup is skipped and the existing error is passed
        // along.
        if (chain.request.isError) {
            return chainProceed(chain)
        }
        val request = chain.request

        // With no builder, no address, route or app rule is applied and no connection is opened.
        request.builder?.let { builder ->

            // 增加vpn的IP和前缀
            parseCIDR("$PRIVATE_VLAN4_CLIENT/$ADDRESS_PREFIX").let {
                builder.addAddress(it.ip, it.prefix)
            }

            /**
             * x86架构（模拟器）下不添加路由
             */
            System.getProperty("os.arch")?.let { arch ->
                if (arch != "i686" && arch != "x86_64") {
                    val ipRoute = mutableListOf<String>()
                    ipRoute.addAll(request.vpnRoute)
                    // These two /32 routes go in even when vpnRoute is empty, so the router
                    // address and the DNS address set below are reached through the tunnel.
                    ipRoute.add("$PRIVATE_VLAN4_ROUTER/$ROUTER_PREFIX")
                    ipRoute.add("172.19.0.10/$ROUTER_PREFIX")
                    ipRoute.map { route ->
                        parseCIDR(route)
                    }.forEach { net ->
                        builder.addRoute(net.ip, net.prefix)
                    }
                }
            }

            // A missing config or package list becomes an empty list.
            val pkgs = request.configBean?.packageList ?: emptyList()
            // App selection, builder settings and establish all run only on API 21 and above;
            // below that no connection is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isTapBox) {
                    // 沙盒加速流程
                    request.log("VPNInterceptor 沙盒加速")
                    request.log("vpn proxy pkgs:${GsonUtils.toJson(BriroRex.config?.tapBoxPackages)}")
                    // An empty sandbox list ends the step with VPNError, because adding no allowed
                    // application would send every app through the tunnel.
                    if (BriroRex.config?.tapBoxPackages.isNullOrEmpty()) {
                        return chainProceed(chain, BoosterCoreError(BoosterErrorType.VPNError, "VPNInterceptor tapBoxPackages is empty!"))
                    }
                    BriroRex.config?.tapBoxPackages?.forEach {
                        builder.addAllowedApplication(it)
                    }
                } else {
                    // 普通加速流程，支持四种模式
                    request.log("vpn proxy pkgs:${GsonUtils.toJson(pkgs)}")
                    when (request.proxyMode) {
                        // No allowed or disallowed apps are added, so every app uses the tunnel.
                        ProxyMode.All -> {
                            request.log("vpn all proxy mode")
                        }
                        ProxyMode.SuperWhitelist -> {
                            val whitelistPkgs = mutableListOf<String>()
                            whitelistPkgs.addAll(pkgs)
                            // With exactly one package, only that app is allowed. Otherwise the
                            // list is extended with all system packages, then store packages and
                            // the browser are removed before each is allowed.
                            if (whitelistPkgs.size == 1) {
                                request.log("vpn whitelist proxy mode")
                                whitelistPkgs.forEach {
                                    builder.addAllowedApplication(it)
                                }
                            } else {
                                whitelistPkgs.addAll(pkgs)
                                whitelistPkgs.addAll(getDeviceSystemPackages())
                                whitelistPkgs.exludeStorePkgs()
                                whitelistPkgs.remove("com.android.browser")
                                request.log("vpn SuperWhitelist proxy mode")
                                whitelistPkgs.forEach {
                                    builder.addAllowedApplication(it)
                                }
                            }

                        }
                        ProxyMode.Whitelist -> {
                            request.log("vpn whitelist proxy mode")
                            pkgs.forEach {
                                builder.addAllowedApplication(it)
                            }
                        }
                        else -> {
                            request.log("vpn blacklist proxy mode")
                            // With a single package, only that app is allowed. Otherwise every
                            // user package not in pkgs is disallowed; e.g. pkgs [a, b] and user
                            // packages [a, b, c] disallow only c. If no user packages are found,
                            // pkgs are allowed instead.
                            if (pkgs.size == 1) {
                                pkgs.forEach {
                                    builder.addAllowedApplication(it)
                                }
                            } else {
                                val userPackages = getDeviceUserPackages()
                                if (userPackages.isNotEmpty()) {
                                    userPackages.forEach {
                                        if (!pkgs.contains(it)) {
                                            builder.addDisallowedApplication(it)
                                        }
                                    }
                                } else {
                                    pkgs.forEach {
                                        builder.addAllowedApplication(it)
                                    }
                                }
                            }
                        }
                    }
                }

                // This puts the tunnel descriptor in non-blocking mode.
                builder.setBlocking(false)
                builder.setMtu(VPN_MTU)
                builder.setSession("Tap加速器")
                builder.addDnsServer("172.19.0.10")

                // This is skipped when either config or context is null; FLAG_UPDATE_CURRENT
                // replaces the extras of an existing pending intent with request code 0.
                BriroRex.config?.let { config ->
                    request.context?.let { context ->
                        builder.setConfigureIntent(PendingIntent.getActivity(context, 0, config.configIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    }
                }

                // setMetered exists only from API 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    builder.setMetered(false)
                }

                try {
                    // establish returns null when the app is not prepared as a VPN or its
                    // permission was revoked, and it can throw on invalid builder settings.
                    request.vpnConn = builder.establish()
                } catch (exception: Exception) {
                    chainProceed(chain, BoosterCoreError(BoosterErrorType.VPNError, exception = exception))
                    // return@let leaves only the let block, so the closing step below still runs.
                    return@let
                }

                if (request.vpnConn == null) {
                    // A null connection is reported as VPNNeedRestart instead of a generic VPN
                    // error.
                    chainProceed(chain, BoosterCoreError(BoosterErrorType.VPNNeedRestart))
                } else {
                    chainProceed(chain)
                }
            }
        }
        // This runs only after chainProceed has returned, so the descriptor stays open while later
        // steps run; errors from close are discarded.
        request.vpnConn?.let {
            runCatching {
                it.close()
            }
        }
    }
}
