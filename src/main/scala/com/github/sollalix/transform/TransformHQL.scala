/*
 * Declares an object in the transform package with no members.
 */
package com.github.sollalix.transform

object TransformHQL {
}
