// Cordova's plugin list, read by cordova.js: the native plugins (config.xml's features) ship no
// scripts of their own here, so pages reach them through cordova.exec.
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
