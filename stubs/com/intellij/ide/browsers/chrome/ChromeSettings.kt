// Stand-in for the IDE platform (host): the settings of a browser of the Chrome family.
package com.intellij.ide.browsers.chrome

import com.intellij.ide.browsers.BrowserSpecificSettings

class ChromeSettings(
    var isUseCustomProfile: Boolean = false,
    var userDataDirectoryPath: String? = null,
    var commandLineOptions: String? = null
) : BrowserSpecificSettings()
