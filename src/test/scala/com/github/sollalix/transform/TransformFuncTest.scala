/*
 * Unit checks of the per-value rules in TransformFunc, each paired with what it returns for null
 * or malformed input.
 */
package com.github.sollalix.transform

import com.github.sollalix.transform.TransformFunc._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class TransformFuncTest {

  @Test
  def encryptThenDecryptGivesTheValueBack(): Unit = {
    val secret = encrypt("key", "José 123")
    assertNotEquals("José 123", secret)
    assertEquals("José 123", decrypt("key", secret))
  }

  @Test
  def valueRulesAndTheirFallbacks(): Unit = {
    assertEquals("123", get_id_monitor("abc-123"))
    assertNull(get_id_monitor(null))
    assertEquals("42", get_to_int_tera("42"))
    // The input 4x is not a whole number, so the rule returns -2 instead of failing.
    assertEquals("-2", get_to_int_tera("4x"))
    assertEquals("Joao", to_normalizer("João"))
    assertNull(to_normalizer(null))
    assertEquals("14-12-2026", get_to_data_tera("20261214"))
    assertEquals("2026", get_to_data_tera("2026"))
    assertEquals("v", get_to_null_tera("v"))
    assertEquals("None", get_to_null_tera(null))
    // The eight digits are pulled out of a longer string, and an input with no digits comes back
    // unchanged.
    assertEquals("20261214", get_dt_load("x20261214 10"))
    assertEquals("--", get_dt_load("--"))
    assertEquals("20261214", get_dt_foto("2026-12-14 10:00:00"))
    assertNull(get_dt_foto(null))
    // With precision 6, a shorter fraction such as .12 is padded to .120000, while a longer one
    // like .1234567 is kept whole.
    assertEquals("2026-12-14 10:00:00.120000", get_to_timestamp_tera("2026-12-14 10:00:00.12", "6"))
    assertEquals("2026-12-14 10:00:00.1234567", get_to_timestamp_tera("2026-12-14 10:00:00.1234567", "6"))
    assertEquals("x", get_to_timestamp_tera("x", "y"))
    assertEquals("PRE", get_linetype("""{"additionalData":[{"value":"PRE"}]}"""))
    // Input that is not JSON gives -2.
    assertEquals("-2", get_linetype("None"))
  }
}
