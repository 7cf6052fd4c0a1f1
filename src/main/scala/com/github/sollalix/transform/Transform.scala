/*
 * Renames and converts DataFrame columns according to a JSON layout whose rows carry "collumn" and
 * "type" fields. transformHearder renames the data columns by position to the layout's names.
 * transformType then walks the layout's names in order, looks up each one's type, and applies a
 * matching helper through DataFrame.transform. The helpers are curried as (arguments)(df) so they
 * fit that call. with_date and with_hora add constant date and hour columns.
 */
package com.github.sollalix.transform

import com.github.sollalix.transform.TransformFunc._
import com.github.sollalix.utils.{Convert, Data}
import org.apache.spark.sql.functions.{col, lit}
import org.apache.spark.sql.{DataFrame, SparkSession}

object Transform {

  def transformHearder(spark: SparkSession, df: DataFrame, layoutPath: String): DataFrame = {
    val layout_df: DataFrame = Convert.jsonToDF(spark, layoutPath)
    // collect brings the names to the driver in the layout's row order, which the positional
    // rename relies on.
    val columns: Array[String] = layout_df.select("collumn").rdd.map(base => base(0).toString).collect()
    var position: Int = -1

    // Position is incremented before use, so the first column gets columns(0). For example,
    // _c0,_c1 with layout [id, name] become id, name. More data columns than layout names throws
    // ArrayIndexOutOfBoundsException.
    df.columns.foldLeft(df) { (_df, existingName) =>
      position += 1
      _df.withColumnRenamed(existingName, columns(position))
    }
  }

  def transformType(spark: SparkSession, df: DataFrame, config_base_df: DataFrame): DataFrame = {
    val columns: Array[String] = config_base_df.select("collumn").rdd.map(base => base(0).toString).collect()
    var position: Int = -1
    columns.foldLeft(df) { (_df, collumn) =>
      val _type = getTypeCollumn(config_base_df, collumn)
      position += 1
      // The index is passed as a string; for example, the third layout entry gives "2".
      val newDF = checkNotCollumn(_df, position.toString, collumn)
        // A type outside these six cases throws a MatchError.
        _type match {
          case "string" => newDF.transform(with_collumn_string(collumn))
          case "integer" => newDF.transform(with_collumn_integer(collumn))
          case "timestamp" => newDF.transform(with_collumn_timestamp(collumn))
          case "date_tera" => newDF.transform(with_collumn_date(collumn))
          case "date" => newDF.transform(with_collumn_date(collumn))
          case "linetype" => newDF.transform(with_collumn_linetype(spark, collumn))
        }
    }
  }

  def with_date()(df: DataFrame): DataFrame = {
    df.withColumn("dt_foto", lit(Data.dateToString()))
  }

  def with_hora()(df: DataFrame): DataFrame = {
    df.withColumn("hora_ref", lit(Data.getHour()))
  }

    /*
    * Check informations collumn in json layout
    */
  def getTypeCollumn(df: DataFrame, collumn: String): String ={
    // Each call runs its own Spark job. first throws NoSuchElementException when no row has this
    // name, and mkString turns the single "type" value into a string such as "integer".
    df.filter(col("collumn") === collumn).select("type").first.mkString
  }

  def with_collumn_string(collumn: String)(df: DataFrame): DataFrame = {
    df.withColumn(collumn, col(collumn))
  }

  def with_collumn_integer(collumn: String)(df: DataFrame): DataFrame = {
    df.withColumn(collumn, to_int_tera_udf(col(collumn)))
  }

  def with_collumn_timestamp(collumn: String)(df: DataFrame): DataFrame = {
    df.withColumn(collumn, to_timestamp_tera_udf(col(collumn), lit("6")))
  }

  def with_collumn_date(collumn: String)(df: DataFrame): DataFrame = {
    // The column's own values are ignored: it is filled from "eventdt", which must exist in the
    // frame.
    df.withColumn(collumn, dt_foto_udf(col("eventdt")))
  }

  def with_collumn_linetype(spark: SparkSession, collumn: String)(df: DataFrame): DataFrame = {
    val _df = df.withColumn(collumn, to_linetype_udf(col(collumn)))
    completeLineTypeWithEqualCorrelationID(spark, _df)
  }
}
