package com.github.sollalix.utils

import org.apache.spark.sql.SparkSession

object SparkUtils {

  // The master comes from spark-submit, or from -Dspark.master when run locally.
  def getSparkSession(fonte: String, fila: String): SparkSession = {
    SparkSession.builder()
      .appName(fonte)
      .config("spark.yarn.queue", fila)
      .getOrCreate()
  }
}
