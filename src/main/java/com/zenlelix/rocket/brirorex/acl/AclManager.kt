/*
 * Keeps routing ACL files under an acl folder in the no-backup files directory and stores their
 * versions in BoosterRepository's cache. Default, per-game and common ACLs each use their own
 * subdirectory. A save empties that subdirectory and writes one file; for default and game ACLs it
 * then records the version under acl_default or acl_<gameId>. Readers take the first file listed
 * rather than a fixed name, so they rely on that single file. Debug ACLs hold one FINAL rule and
 * are written only once.
 */
package com.zenlelix.rocket.brirorex.acl

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import java.io.File
import java.io.IOException

object AclManager {

    // acl 配置 dir
    private val aclDir by lazy {
        val file = File(
            "${BriroRex.config?.noBackupFilesDir?.absolutePath}${File.separator}acl"
        )
        if (!file.exists()) {
            file.mkdirs()
        }
        file.absolutePath
    }
    // default + game + comm
    private const val defaultDir = "default"
    private const val defaultAclFileName = "default.acl"
    private const val gameDir = "game"
    private const val gameAclFileName = "game.acl"
    private const val commDir = "comm"
    private const val commAclFileName = "comm.acl"

    /**
     * 更新 default acl 记录的 acl 文件版本
     */
    internal fun setDefaultAclVersion(version: String) {
        BoosterRepository.addCache("acl_default", version)
    }

    internal fun getDefaultAclVersion(): String? {
        return BoosterRepository.getCache("acl_default")
    }

    /**
     * Returns the first entry listFiles gives, or null if the folder is missing, unreadable or
     * empty; listFiles has no fixed order, so this relies on saves leaving exactly one file.
     */
    internal fun getDefaultAcl(): File? {
        val dirPath = "$aclDir${File.separator}$defaultDir"
        val aclDir = File(dirPath)
        if (aclDir.exists()) {
            aclDir.listFiles()?.let {
                return it.firstOrNull()
            }
        }
        return null
    }

    /**
     * 更新 Game 记录的 acl 文件版本
     */
    fun setGameAclVersion(gameId: Long, version: String) {
        BoosterRepository.addCache("acl_$gameId", version)
    }

    internal fun getGameAclVersion(gameId: Long): String? {
        return BoosterRepository.getCache("acl_$gameId")
    }

    /**
     * Not a pure lookup: it deletes every file in the default folder and recreates it, so the
     * current default ACL is gone while its stored version stays. Call it only right before
     * writing to the returned path.
     */
    internal fun getDefaultAclFilePath(): String {
        val dirPath = "$aclDir${File.separator}$defaultDir"
        val defaultDir = File(dirPath)
        if (defaultDir.exists()) {
            defaultDir.listFiles()?.let {
                for (file in it) {
                    file.delete()
                }
            }
        }
        defaultDir.mkdirs()
        return "$dirPath${File.separator}$defaultAclFileName"
    }

    /**
     * Builds the path without touching the disk, e.g. gameId 42 gives <aclDir>/game/42/game.acl;
     * createGameAclDir prepares its parent folder.
     */
    internal fun getGameAclFilePath(gameId: Long): String {
        val dirPath = "$aclDir${File.separator}$gameDir${File.separator}$gameId"
        return "$dirPath${File.separator}$gameAclFileName"
    }

    /**
     * brirorex default.acl 存储操作
     */
    internal fun saveDefaultAcl(version: String, content: String) {
        val dirPath = "$aclDir${File.separator}$defaultDir"
        val defaultDir = File(dirPath)
        if (defaultDir.exists()) {
            defaultDir.listFiles()?.let {
                for (file in it) {
                    file.delete()
                }
            }
        }
        defaultDir.mkdirs()
        val aclFile = File("$dirPath${File.separator}$defaultAclFileName")
        BoosterUtils.createFileByDeleteOldFile(aclFile)
        aclFile.writeText(content)
        setDefaultAclVersion(version)
    }

    /**
     * 获取 game.acl 文件
     */
    internal fun getGameAcl(gameId: Long): File? {
        val dirPath = "$aclDir${File.separator}$gameDir${File.separator}$gameId"
        val gameDir = File(dirPath)
        if (gameDir.exists()) {
            gameDir.listFiles()?.let {
                return it.firstOrNull()
            }
        }
        return null
    }

    /**
     * brirorex game.acl 存储操作
     */
    internal fun saveGameAcl(gameId: Long, aclVersion: String, aclContent: String) {
        val dirPath = "$aclDir${File.separator}$gameDir${File.separator}$gameId"
        val gameDir = File(dirPath)
        if (gameDir.exists()) {
            gameDir.listFiles()?.let {
                for (file in it) {
                    file.delete()
                }
            }
        } else {
            gameDir.mkdirs()
        }
        val aclFile = File("$dirPath${File.separator}$gameAclFileName")
        BoosterUtils.createFileByDeleteOldFile(aclFile)
        aclFile.writeText(aclContent)
        setGameAclVersion(gameId, aclVersion)
    }

    /**
     * 删除该 gameId 下的旧文件，目录不存在时创建
     */
    internal fun createGameAclDir(gameId: Long) {
        val dirPath = "$aclDir${File.separator}$gameDir${File.separator}$gameId"
        val gameDir = File(dirPath)
        if (gameDir.exists()) {
            gameDir.listFiles()?.let {
                for (file in it) {
                    file.delete()
                }
            }
        } else {
            gameDir.mkdirs()
        }
    }

    /**
     * 获取 Common ACL
     */
    @Throws(IOException::class)
    internal fun getCommonAcl(bypassDomainList: List<String>, bypassIpList: List<String>): String {
        val dirPath = "$aclDir${File.separator}$commDir"
        val commonDir = File(dirPath)
        if (commonDir.exists()) {
            commonDir.listFiles()?.let {
                for (file in it) {
                    file.delete()
                }
            }
        }
        commonDir.mkdirs()
        val aclPath = "$dirPath${File.separator}$commAclFileName"
        val aclFile = File(aclPath)
        BoosterUtils.createFileByDeleteOldFile(aclFile)
        bypassDomainList.forEach {
            aclFile.appendText("DOMAIN,$it,DIRECT\n")
        }
        bypassIpList.forEach {
            aclFile.appendText("IP-CIDR,$it/32,DIRECT\n")
        }
        return aclPath
    }

    /**
     * Debug ACLs are written only when absent, so an existing file is returned unchanged; this
     * one's single FINAL rule names DIRECT.
     */
    internal fun getDirectOnlyAcl(): File {
        val dir = File("$aclDir${File.separator}debug")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File("$aclDir${File.separator}debug${File.separator}direct.acl")
        if (!file.exists()) {
            file.writeText("FINAL,,DIRECT")
        }
        return file
    }

    /**
     * Same create-once pattern, with BLACKHOUSE as the FINAL target.
     */
    internal fun getBlackHouseOnlyAcl(): File {
        val dir = File("$aclDir${File.separator}debug")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File("$aclDir${File.separator}debug${File.separator}blackhouse.acl")
        if (!file.exists()) {
            file.writeText("FINAL,,BLACKHOUSE")
        }
        return file
    }

    /**
     * Same create-once pattern, with DOWNLOAD as the FINAL target.
     */
    internal fun getDownloadOnlyAcl(): File {
        val dir = File("$aclDir${File.separator}debug")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File("$aclDir${File.separator}debug${File.separator}download.acl")
        if (!file.exists()) {
            file.writeText("FINAL,,DOWNLOAD")
        }
        return file
    }

    /**
     * Same create-once pattern, with HIGHSPEED as the FINAL target.
     */
    internal fun getHighSpeedOnlyAcl(): File {
        val dir = File("$aclDir${File.separator}debug")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File("$aclDir${File.separator}debug${File.separator}highspeed.acl")
        if (!file.exists()) {
            file.writeText("FINAL,,HIGHSPEED")
        }
        return file
    }
}
