package com.github.sollalix.utils

import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.spark.sql.{DataFrame, SaveMode, SparkSession}

object Util {

  def truncateAt(n: Double, p: Int = 2): Double = {
    // Floor rounds toward negative infinity, so truncateAt(3.14159) is 3.14 but truncateAt(-1.234)
    // is -1.24.
    val s = math pow (10, p)
    (math floor n * s) / s
  }

  def saveDF(df: DataFrame, pathFile: String, numPartitions: Int = 300, source: String = "csv", separator: String = "|"): Unit = {
    val tsvWithHeaderOptions: Map[String, String] = Map(
      "delimiter" -> separator,
      "header" -> "true",
      "compression" -> "None" // Compression codec to use when saving to file
    )

    // Coalesce only lowers the partition count and never reshuffles.
    df
      .coalesce(numPartitions)
      .write
      .mode(SaveMode.Overwrite)
      .options(tsvWithHeaderOptions)
      .format(source)
      .save(pathFile)

  }

  // Renames the first part file written under pathFile to pathFile itself
  def pathToFile(spark: SparkSession, pathFile: String): Unit = {
    val fs = FileSystem.get(spark.sparkContext.hadoopConfiguration)
    // Only the first matching part file is used, and indexing an empty glob result throws.
    val oldFile: String = fs.globStatus(new Path(s"$pathFile/part*"))(0)
      .getPath.getName
    // Moved out beside the directory first, since pathFile is the directory that holds it
    fs.rename(new Path(s"$pathFile/$oldFile"),
      new Path(s"$pathFile.tmp"))
    fs.delete(new Path(pathFile), true)
    fs.rename(new Path(s"$pathFile.tmp"), new Path(pathFile))
  }

}
