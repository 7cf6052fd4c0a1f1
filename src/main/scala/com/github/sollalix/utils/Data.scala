/*
 * Gives the current local date as yyyyMMdd and hour as HH, read anew per call.
 */
package com.github.sollalix.utils

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object Data {

  def dateToString(): String = LocalDateTime.now.format(DateTimeFormatter.ofPattern("yyyyMMdd"))

  def getHour(): String = LocalDateTime.now.format(DateTimeFormatter.ofPattern("HH"))
}
