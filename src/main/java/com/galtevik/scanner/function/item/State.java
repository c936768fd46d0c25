package com.galtevik.scanner.function.item;

/**
 * The two loading outcomes for an item: still loading, or not found.
 */
public enum State {

    LOADING,
    NOT_FOUND
}
