/*
 * Declares an empty class with no state or behavior.
 */
package com.galtevik.scanner.utils

class CutoutHelper {

}
