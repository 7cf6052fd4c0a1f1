/*
 * Encrypts chosen columns of a header-less delimited file, with every setting read from the
 * encrypto config section. The input is typed and renamed by a JSON layout through
 * Transform.transformType. Each column listed under columns is replaced by encrypt(key, value),
 * and date and hour columns are added before writing. saveDF must run before pathToFile, because
 * pathToFile works on what saveDF wrote at output.
 */
package com.github.sollalix.pii

import com.github.sollalix.transform.Transform
import com.github.sollalix.transform.TransformFunc.encrypt
import com.github.sollalix.utils.{Convert, Util}
import com.typesafe.config.ConfigFactory
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions.{col, udf}

import scala.collection.JavaConverters._

object Encryption {

  def execute(spark: SparkSession): Unit = {
    val config = ConfigFactory.load.getConfig("encrypto")
    val key: String = config.getString("key")
    val output: String = config.getString("output")

    // Header-less input: Spark names its columns _c0.._cN, which transformType renames by the layout.
    val input_df = spark.read.option("delimiter", config.getString("delimiter")).csv(config.getString("input"))
    val typed_df = Transform.transformType(spark, input_df, Convert.jsonToDF(spark, config.getString("layout")))

    val encrypt_udf = udf((value: String) => encrypt(key, value))
    // Each listed column is overwritten in place. An unknown name fails here at analysis time,
    // since col cannot resolve it.
    val encrypted_df = config.getStringList("columns").asScala.foldLeft(typed_df) { (_df, collumn) =>
      _df.withColumn(collumn, encrypt_udf(col(collumn)))
    }

    Util.saveDF(encrypted_df.transform(Transform.with_date()).transform(Transform.with_hora()), output, 1)
    Util.pathToFile(spark, output)
  }
}
