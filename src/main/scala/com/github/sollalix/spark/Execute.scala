/*
 * Entry point for the Spark job. It loads the Typesafe config, silences the org, akka and hadoop
 * loggers, and sets this object's logger level from the log.level key. It then treats the first
 * program argument as a source name and builds a SparkSession from that name and the fixed value
 * "develop". Only the source name "encrypto" runs any work, through Encryption.execute. Any other
 * name, and any exception thrown while the job runs, ends the JVM with exit code 134.
 */
package com.github.sollalix.spark

import com.github.sollalix.pii.Encryption
import com.github.sollalix.utils.SparkUtils
import com.typesafe.config.ConfigFactory
import org.apache.log4j.{Level, Logger}
import org.apache.spark.sql.SparkSession

object Execute {

  val log = Logger.getLogger(getClass)

  def main(args: Array[String]): Unit = {

    val configManager = ConfigFactory.load
    // This line runs before the level match below, so whether it appears depends on the logger
    // level in effect at startup.
    log.info("[*] Initializing process - Log Level: " + configManager.getString("log.level"))

    val loglevel: String = configManager.getString("log.level")

    // Log4j levels are inherited by name prefix, so "org" also silences every org.apache.spark
    // logger.
    Logger.getLogger("org").setLevel(Level.OFF)
    Logger.getLogger("akka").setLevel(Level.OFF)
    Logger.getLogger("hadoop").setLevel(Level.OFF)

    // Only these four exact uppercase names match; for example "debug" or "TRACE" falls through to
    // INFO.
    loglevel match {
      case "INFO"  => log.setLevel(Level.INFO)
      case "DEBUG" => log.setLevel(Level.DEBUG)
      case "WARN"  => log.setLevel(Level.WARN)
      case "ERROR" => log.setLevel(Level.ERROR)
      case _       => log.setLevel(Level.INFO)
    }

    log.info("[*] Initializing process - Log Level: " + loglevel)

    // Only the first argument is read, and any further arguments are ignored.
    val fonte: String = args.headOption.getOrElse("")
    val fila: String = "develop"

    // A missing or empty source name prints the help text, which exits the process with code 134.
    if (fonte.isEmpty) showHelp

    val spark: SparkSession = SparkUtils.getSparkSession(fonte, fila)

    log.info("**********************************************************************************")
    log.info("*** Fonte: " + fonte)
    log.info("*** Application ID: " + spark.sparkContext.applicationId)
    log.info("**********************************************************************************")

    try {
      // Matching is exact, so "Encrypto" logs "Fonte not found" and exits with 134 before reaching
      // the final log line.
      fonte match {
        case "encrypto" => {
          log.info("Saved warehouse " + fonte + "... ");
          Encryption.execute(spark)
        }
        case _  => {
          log.error(fonte + " Fonte not found!")
          sys.exit(134)
        }
      }
    } catch {
      case e: Exception => {
        log.error("Erro no processo: " + e.getMessage)
        e.printStackTrace()
        sys.exit(134)
      }
    }
    log.info("Final proccess")
  }

  /*
  * Função mensagem HELP!
  */
  def showHelp(): Unit = {

    log.info(" ==> HELP");
    log.info("======================================================================================== ");
    log.info("usage    : spark-submit consolidate-spark-assembly-0.1.jar --fonte $fonte");
    log.info("$fonte   : font name, like (consolidate, etc...)");
    log.info("generics : usar fonte_name para executar somente uma das fontes");
    log.info("========================================================================================")
    // Because of this exit, showHelp never returns, so main never builds a session when the name
    // is empty.
    sys.exit(134)
  }

}
