/*
 * Declares an empty final class that has no fields or methods.
 */
package com.drarilor.blockcall.blocksms;

public final class BlockSmsUtils {
}
