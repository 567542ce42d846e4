package com.belvalix

import com.belvalix.ui.MobileNumberActivity
import com.belvalix.ui.PermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : JobTest() {
    @Test
    fun newUserIsAskedForTheMobileNumber() {
        run("wait 3000")
        assertEquals(MobileNumberActivity::class.java, screen.javaClass)
    }

    @Test
    fun signedInUserIsRoutedByTheWorkflowState() {
        signedIn("9876500001", "external-bre0")
        run("wait 3000")
        assertEquals(PermissionActivity::class.java, screen.javaClass)
    }
}
