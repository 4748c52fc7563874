package com.torrimex.app.execution.old.logs;

/**
 * The "all runtimes" entry a profile may name.
 */
public class AllRuntimes extends Log {
}
