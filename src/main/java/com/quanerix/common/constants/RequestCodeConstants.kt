/*
 * Holds distinct integer request codes, 101 to 109, for matching activity and permission results
 * back to the request that started them.
 */
package com.quanerix.common.constants

object RequestCodeConstants {

    val REQUEST_CODE_PERMISSION = 101
    val REQUEST_CODE_APP_SETTINGS = 102
    val REQUEST_CODE_APP_SETTINGS_FROM_LOCATION_SCREEN = 103
    val REQUEST_CODE_LOCATION_SETTINGS = 104
    val REQUEST_CODE_GOOGLE_LOGIN = 105
    val REQUEST_CODE_NEW_GROUP_PROFILE_IMAGE = 106
    val REQUEST_CODE_SELECTED_IMAGE_PATH = 107
    val REQUEST_CODE_SELECTED_IMAGE_PATH_USER_PROFILE = 108
    val REQUEST_CODE_SELECTED_IMAGE_PATH_PAGE_ICON = 109

}
