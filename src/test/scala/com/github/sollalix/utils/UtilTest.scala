/*
 * Checks Util's decimal truncation. Also checks that saveDF followed by pathToFile leaves a single
 * pipe-delimited file with a header at the path.
 */
package com.github.sollalix.utils

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import java.nio.file.{Files, Paths}
import scala.collection.JavaConverters._

class UtilTest {

  @Test
  def truncateAtFloorsToTheGivenDecimals(): Unit = {
    assertEquals(3.14, Util.truncateAt(3.14159), 0.0)
    // Truncation floors and does not cut toward zero: -1.234 at one decimal gives -1.3, and the
    // default keeps two decimals.
    assertEquals(-1.3, Util.truncateAt(-1.234, 1), 0.0)
  }

  @Test
  def saveDFThenPathToFileLeavesOneFileAtPath(): Unit = {
    val spark = SparkUtils.getSparkSession("test", "develop")
    import spark.implicits._
    val path = Files.createTempDirectory("util").resolve("out.csv").toString

    Util.saveDF(Seq(("a", 1), ("b", 2)).toDF("k", "v"), path, 1)
    Util.pathToFile(spark, path)

    assertTrue(Files.isRegularFile(Paths.get(path)))
    assertEquals(Seq("k|v", "a|1", "b|2"), Files.readAllLines(Paths.get(path)).asScala)
  }
}
