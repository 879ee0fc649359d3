/*
 * Checks that Utils.round keeps two places in the given BigDecimal mode: 850.126 half-up gives
 * 850.13, and 850.129 rounded down gives 850.12.
 */
package com.brameria.cusoringo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

public class UtilsTest {
	@Test
	public void roundKeepsPlacesWithTheGivenMode() {
		assertEquals(850.13, Utils.round(850.126, 2, BigDecimal.ROUND_HALF_UP), 0);
		assertEquals(850.12, Utils.round(850.129, 2, BigDecimal.ROUND_DOWN), 0);
	}
}
