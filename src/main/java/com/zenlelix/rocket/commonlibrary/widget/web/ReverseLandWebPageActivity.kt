/*
 * Declares a WebPageActivity subclass that adds no members, so all its code is inherited.
 */
package com.zenlelix.rocket.commonlibrary.widget.web

class ReverseLandWebPageActivity : WebPageActivity()
