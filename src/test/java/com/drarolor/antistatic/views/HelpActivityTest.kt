/*
 * Opens HelpActivity and checks that R.id.container_help holds a HelpFragment. Its visible view
 * tree must show exactly one text, since single() fails on zero or several, and that text starts
 * with the app's description.
 */
package com.drarolor.antistatic.views

import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.R
import com.drarolor.antistatic.texts
import help.HelpFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    @Test
    fun helpOpensWithItsFragment() {
        val help = Hosts.open(HelpActivity::class.java).get()
        assertTrue(help.supportFragmentManager.findFragmentById(R.id.container_help) is HelpFragment)
        assertTrue(texts(help.binding.containerHelp).single().startsWith("AntiStatic removes apps"))
    }
}
