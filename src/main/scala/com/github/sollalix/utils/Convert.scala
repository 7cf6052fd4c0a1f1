package com.github.sollalix.utils

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.{DefaultScalaModule, ScalaObjectMapper}
import org.apache.spark.sql.{DataFrame, SparkSession}

object Convert {

  // Built once: get_linetype calls fromJson for every row.
  private val mapper = new ObjectMapper() with ScalaObjectMapper
  mapper.registerModule(DefaultScalaModule)

  // A layout is a JSON array of {"collumn": ..., "type": ...} in column order.
  def jsonToDF(spark: SparkSession, path: String): DataFrame = {
    spark.read.option("multiLine", "true").json(path)
  }

  def fromJson[T: Manifest](json: String): T = mapper.readValue[T](json)
}
