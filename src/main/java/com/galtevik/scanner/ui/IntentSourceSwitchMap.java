/*
 * Holds two lookup tables, indexed by IntentSource ordinal, that give each listed constant a small
 * case number from 1 up; both are sized to the enum's constant count and filled once in the static
 * initializer.
 */
package com.galtevik.scanner.ui;

import com.google.zxing.client.android.IntentSource;

/**
 * Maps {@link IntentSource} ordinals to switch case indices.
 */
public final class IntentSourceSwitchMap {
	public static final int[] $SwitchMap$com$google$zxing$client$android$IntentSource = new int[IntentSource.values().length];
	public static final int[] $SwitchMap$com$google$zxing$client$android$IntentSource$;

	static {
		// Entries are indexed by ordinal, so each table stays aligned with the enum's declared
		// order; any constant not assigned here reads as 0, for example ZXING_LINK reads 3.
		$SwitchMap$com$google$zxing$client$android$IntentSource[IntentSource.NATIVE_APP_INTENT.ordinal()] = 1;
		$SwitchMap$com$google$zxing$client$android$IntentSource[IntentSource.PRODUCT_SEARCH_LINK.ordinal()] = 2;
		$SwitchMap$com$google$zxing$client$android$IntentSource[IntentSource.ZXING_LINK.ordinal()] = 3;
		$SwitchMap$com$google$zxing$client$android$IntentSource[IntentSource.NONE.ordinal()] = 4;
		// Filled in this block because the field is final without an initializer; only three
		// constants are set here, so NONE reads 0 in this table but 4 in the first.
		$SwitchMap$com$google$zxing$client$android$IntentSource$ = new int[IntentSource.values().length];
		$SwitchMap$com$google$zxing$client$android$IntentSource$[IntentSource.NATIVE_APP_INTENT.ordinal()] = 1;
		$SwitchMap$com$google$zxing$client$android$IntentSource$[IntentSource.PRODUCT_SEARCH_LINK.ordinal()] = 2;
		$SwitchMap$com$google$zxing$client$android$IntentSource$[IntentSource.ZXING_LINK.ordinal()] = 3;
	}
}
