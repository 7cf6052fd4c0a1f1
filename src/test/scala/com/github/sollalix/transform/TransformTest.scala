/*
 * Checks how Transform applies a layout to a header-less frame. It renames columns from a layout
 * file and converts each positional column by the type at the same place in a layout frame.
 */
package com.github.sollalix.transform

import com.github.sollalix.utils.SparkUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import java.nio.file.Files

class TransformTest {

  val spark = SparkUtils.getSparkSession("test", "develop")
  import spark.implicits._

  @Test
  def transformHearderRenamesByLayoutFile(): Unit = {
    val layout = Files.createTempFile("layout", ".json")
    Files.write(layout, """[{"collumn": "id", "type": "integer"}, {"collumn": "name", "type": "string"}]""".getBytes)
    val df = Seq(("1", "a")).toDF("x", "y")
    assertEquals(Seq("id", "name"), Transform.transformHearder(spark, df, layout.toString).columns.toSeq)
  }

  @Test
  def transformTypeConvertsEachLayoutType(): Unit = {
    // The layout has eight entries but the frame only seven columns, so extra has no source and
    // comes out as None.
    val layout = Seq("name" -> "string", "id" -> "integer", "correlationid" -> "string", "eventdt" -> "timestamp",
      "dt" -> "date", "dt_t" -> "date_tera", "linetype" -> "linetype", "extra" -> "string").toDF("collumn", "type")
    val df = Seq(
      ("Ana", "12", "c-1", "2026-12-01 10:00:00.1", "", "", """{"additionalData":[{"value":"PRE"}]}"""),
      (null, "x", "c-1", "2026-12-02 10:00:00.123456", "", "", null)).toDF("_c0", "_c1", "_c2", "_c3", "_c4", "_c5", "_c6")

    val typed = Transform.transformType(spark, df, layout)

    assertEquals(Seq("name", "id", "correlationid", "eventdt", "dt", "dt_t", "linetype", "extra"), typed.columns.toSeq)
    // The timestamp .1 is padded to six digits. In row two, the null name becomes None and the id
    // x becomes -2. The empty dt and dt_t values come out as each row's eventdt day in yyyyMMdd
    // form.
    assertEquals(Seq(
      Seq("Ana", "12", "c-1", "2026-12-01 10:00:00.100000", "20261201", "20261201", "PRE", "None"),
      Seq("None", "-2", "c-1", "2026-12-02 10:00:00.123456", "20261202", "20261202", "PRE", "None")),
      typed.collect().map(_.toSeq).toSeq)
  }
}
