INSERT OR REPLACE INTO `game` (`id`, `package_name`, `name`) VALUES (2004, 'com.example.deepsea', 'Deep Sea Tales');
UPDATE `info` SET `v` = '2' WHERE `k` = 'version';
