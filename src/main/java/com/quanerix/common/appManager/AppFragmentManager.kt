/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.quanerix.common.appManager

object AppFragmentManager
