package com.torrimex.app.execution.old.logs;

/**
 * The "all log databases" entry a profile may name.
 */
public class AllRdbms extends Log {
}
