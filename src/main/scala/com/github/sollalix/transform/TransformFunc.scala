/*
 * Cleans and converts string columns of Spark DataFrames. Each get_/to_ method rewrites one string
 * value and is wrapped as a UDF in the val just above it; when parsing throws, most of them return
 * the input, while get_to_int_tera and get_linetype return "-2". encrypt and decrypt share a key
 * derived by keyToSpec, so a value decrypts only with the same key string.
 * completeLineTypeWithEqualCorrelationID builds a per-correlationid lookup on the driver,
 * broadcasts it and rewrites the linetype column with it.
 */
package com.github.sollalix.transform

import javax.crypto
import javax.crypto.spec.SecretKeySpec
import org.apache.spark.sql.functions._
import java.text.Normalizer
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.{Row, SparkSession}

object TransformFunc {

  /**
   * The column "_c" + position is renamed to newCollumn. If it is absent, the rename does nothing,
   * so newCollumn is added as the literal "None"; otherwise its nulls become "None".
   */
  def checkNotCollumn(df: org.apache.spark.sql.DataFrame, position: String, newCollumn: String): org.apache.spark.sql.DataFrame = {
    val column = "_c"+position
    val _df = df.withColumnRenamed(column, newCollumn)
    if (!_df.columns.contains(newCollumn)){
      _df.withColumn(newCollumn, lit("None"))
    }else {
      _df.withColumn(newCollumn, to_null_tera_udf(col(newCollumn)))
    }
  }

  def encrypt(key: String, value: String): String = {
    val cipher: crypto.Cipher = crypto.Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(crypto.Cipher.ENCRYPT_MODE, keyToSpec(key))
    org.apache.commons.codec.binary.Base64.encodeBase64String(cipher.doFinal(value.getBytes("UTF-8")))
  }

  def decrypt(key: String, encryptedValue: String): String = {
    val cipher: crypto.Cipher = crypto.Cipher.getInstance("AES/ECB/PKCS5PADDING")
    cipher.init(crypto.Cipher.DECRYPT_MODE, keyToSpec(key))
    new String(cipher.doFinal(org.apache.commons.codec.binary.Base64.decodeBase64(encryptedValue)), "UTF-8")
  }

  /**
   * Generates a secret key spec based on the input string
   */
  def keyToSpec(key: String): SecretKeySpec = {
    var keyBytes: Array[Byte] = key.getBytes("UTF-8")
    val sha: java.security.MessageDigest = java.security.MessageDigest.getInstance("SHA-1")
    keyBytes = sha.digest(keyBytes)
    // SHA-1 gives 20 bytes, and only the first 16 are kept, which makes an AES-128 key.
    keyBytes = java.util.Arrays.copyOf(keyBytes, 16)
    new SecretKeySpec(keyBytes, "AES")
  }

  val id_monitor_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_id_monitor _)
  def get_id_monitor(id_monitor: String) : String = {
    try {
      // Keeps the last run of digits, so "mon-12-345" gives "345". A null input throws and is
      // returned as is.
      id_monitor.split("\\D+").last
    } catch {
      case e: Throwable => id_monitor
    }
  }

  val to_int_tera_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_to_int_tera _)
  def get_to_int_tera(int_tera: String) : String = {
    try {
      // "007" gives "7". Non-numeric text, spaces, values outside Int range and null all give
      // "-2".
      int_tera.toInt.toString
    } catch {
      case e: Throwable => "-2"
    }
  }

  val to_normalizer_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(to_normalizer _)
  def to_normalizer(field: String): String = {
    try {
      // NFD splits accented letters into a base letter plus combining marks, and the marks are
      // non-ASCII, so they are dropped: "ação" becomes "acao".
      val norm = Normalizer.normalize(field, Normalizer.Form.NFD)
      norm.replaceAll("[^\\p{ASCII}]", "")
    } catch {
      case e: Throwable => field
    }
  }

  val to_data_tera_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_to_data_tera _)
  def get_to_data_tera(data_tera: String) : String = {
    try {
      // Reorders yyyyMMdd into dd-MM-yyyy. Input shorter than 8 characters throws and is returned
      // unchanged; characters past the eighth are ignored.
      s"${data_tera.substring(6, 8)}-${data_tera.substring(4, 6)}-${data_tera.substring(0, 4)}"
    } catch {
      case e: Throwable => data_tera
    }
  }

  val to_null_tera_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_to_null_tera _)
  def get_to_null_tera(null_tera: String): String = {
    try {
      if (null_tera == null) "None" else null_tera
    } catch {
      case e: Throwable => "None"
    }
  }

  val dt_load_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_dt_load _)
  def get_dt_load(dt_load: String) : String = {
    try {
      // The filter drops the empty piece left by a leading non-digit, so "load_123_x" gives "123".
      // Input with no digits makes head throw and is returned unchanged.
      dt_load.split("\\D+").filter(_.nonEmpty).head
    } catch {
      case e: Throwable => dt_load
    }
  }

  val dt_foto_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_dt_foto _)
  def get_dt_foto(dt_foto: String) : String = {
    try {
      // Keeps the text before the first space and removes hyphens, turning "yyyy-MM-dd HH:mm" into
      // yyyyMMdd.
      dt_foto.split(" ").head.replace("-", "")
    } catch {
      case _: Throwable => dt_foto
    }
  }

  val to_timestamp_tera_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_to_timestamp_tera _)
  def get_to_timestamp_tera(timestamp_tera: String, len_ms: String = "6") : String = {
    try {
      val _ts = timestamp_tera.split('.')
      // This is the number of zeros needed to reach len_ms fraction digits: "10:00:00.12" gives
      // 6-2=4, so the result is "10:00:00.120000".
      val _len_ms = len_ms.toInt - _ts.last.length
      if (_len_ms>0) {
        _ts.head+"."+_ts.last.concat("0" * _len_ms)
      }else timestamp_tera
    } catch {
      case e: Throwable =>  timestamp_tera
    }
  }

  val to_linetype_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf(get_linetype _)
  def get_linetype(linetype: String) : String = {
    try {
      val _json = com.github.sollalix.utils.Convert.fromJson[Map[String, Iterable[Map[String,Any]]]](linetype)
      // get returns an Option, so a first element without "value" gives "". Bad JSON, a missing
      // "additionalData" key or an empty list gives "-2".
      _json("additionalData").head.get("value").mkString
    } catch {
      case e: Throwable => "-2"
    }
  }

  def completeLineTypeWithEqualCorrelationID(spark: SparkSession,df: org.apache.spark.sql.DataFrame) : org.apache.spark.sql.DataFrame = {

    import spark.implicits._
    //create df from df with correlationID and linetype
    val linetype_df = df.select("correlationid", "linetype").groupBy("correlationid").agg(max("linetype"))

    //create map to join with df to complete linetype valu with equal correlationID
    val lookupMap: Map[String, String] = linetype_df.map {
      case Row(correlationid, linetype) => (correlationid.asInstanceOf[String] -> linetype.asInstanceOf[String]) }.collect().toMap

    //create broadcast with map to join with result df
    val bc_lookupMap: Broadcast[Map[String, String]] = spark.sparkContext.broadcast(lookupMap)

    //create udf function to join with result df
    val to_linetype_correlationid_udf: org.apache.spark.sql.expressions.UserDefinedFunction = udf((correlationid: String) => bc_lookupMap.value(correlationid))

    //join result df with df
    df.withColumn("linetype", to_linetype_correlationid_udf(col("correlationid")))

  }
}
