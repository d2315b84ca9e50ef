// Stand-in for the thin-client layer (host): an item a backend goto search found, by its id.
package com.jetbrains.rdclient.gotoType

class ProtocolNavigationItem(val id: Int, val name: String) {
    override fun toString() = name
}
