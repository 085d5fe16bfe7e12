/*
 * Two content kinds, Image and Link, tagged with the ints 0 and 1.
 */
package com.zenlelix.rocket.commonlibrary.router

enum class ContentType(value: Int) {
  Image(0),
  Link(1);
}
