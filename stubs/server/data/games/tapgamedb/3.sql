INSERT OR REPLACE INTO `game` (`id`, `package_name`, `name`) VALUES (2005, 'com.example.cloudtown', 'Cloud Town');
UPDATE `info` SET `v` = '3' WHERE `k` = 'version';
