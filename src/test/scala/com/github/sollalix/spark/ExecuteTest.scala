/*
 * Runs Execute end to end. One test calls main in-process on the encrypto source, overriding key
 * and output through system properties. It calls invalidateCaches after setProperty so
 * ConfigFactory.load sees the new values. It then decrypts the PII columns and checks the typed
 * and date columns. The other test starts separate JVMs to check the exit code and log text when
 * the source is empty or unknown.
 */
package com.github.sollalix.spark

import com.github.sollalix.transform.TransformFunc.decrypt
import com.typesafe.config.ConfigFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import java.nio.file.{Files, Paths}
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import scala.collection.JavaConverters._
import scala.io.Source

class ExecuteTest {

  @Test
  def encryptoWritesOneTypedFileWithPiiEncrypted(): Unit = {
    // The shipped example (data/input.csv, data/layout.json), written to a temporary output.
    val output = Files.createTempDirectory("encrypto").resolve("out.csv").toString
    System.setProperty("encrypto.output", output)
    System.setProperty("encrypto.key", "test-key")
    ConfigFactory.invalidateCaches()

    Execute.main(Array("encrypto"))

    // The limit of -1 keeps trailing empty fields, so every row still splits into all ten columns.
    val lines = Files.readAllLines(Paths.get(output)).asScala.map(_.split("\\|", -1).toSeq)
    assertEquals(Seq("id", "name", "document", "correlationid", "eventdt", "dt_event", "dt_tera", "linetype",
      "dt_foto", "hora_ref"), lines.head)
    val rows = lines.tail
    // A missing document reaches encryption as the string None, so it decrypts to None and not to
    // null.
    assertEquals(Seq(Seq("Ana Souza", "12345678900"), Seq("José Lima", "None"), Seq("Maria Alves", "98765432100")),
      rows.map(r => Seq(r(1), r(2)).map(decrypt("test-key", _))))
    // The value -2 is the integer fallback for an id that does not parse.
    assertEquals(Seq("1", "-2", "3"), rows.map(_(0)))
    assertEquals(Seq("PRE", "PRE", "POS"), rows.map(_(7)))
    assertEquals("20261201", rows.head(5))
    assertEquals(LocalDate.now.format(DateTimeFormatter.BASIC_ISO_DATE), rows.head(8))
    assertTrue(rows.head(9).matches("\\d\\d"))
  }

  // Execute exits the process on these paths, so it runs in its own JVM as the start command does.
  private def run(logLevel: String, fonte: String): (Int, String) = {
    // The child reuses this JVM's java binary and classpath. It runs Spark locally on localhost,
    // and the add-exports flag opens sun.nio.ch to Spark.
    val process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
      "--add-exports=java.base/sun.nio.ch=ALL-UNNAMED", "-Dspark.master=local[*]", "-Dspark.driver.host=localhost",
      "-Dlog.level=" + logLevel, "-cp", System.getProperty("java.class.path"), "com.github.sollalix.spark.Execute", fonte)
      .redirectErrorStream(true).start()
    // Draining the output before waitFor keeps the child from blocking on a full pipe.
    val out = Source.fromInputStream(process.getInputStream).mkString
    (process.waitFor(), out)
  }

  @Test
  def emptyOrUnknownSourceExitsWith134AtTheSetLogLevel(): Unit = {
    // An unlisted level falls back to INFO, so the help text shows.
    val (helpCode, help) = run("warn", "")
    assertEquals(134, helpCode)
    assertTrue(help.contains("==> HELP"), help)

    // At WARN, the test expects the Fonte banner and Spark's org.apache logging to be hidden.
    val (code, out) = run("WARN", "foo")
    assertEquals(134, code)
    assertTrue(out.contains("foo Fonte not found!"), out)
    assertFalse(out.contains("*** Fonte:"), out)
    assertFalse(out.contains("org.apache"), out)
  }
}
