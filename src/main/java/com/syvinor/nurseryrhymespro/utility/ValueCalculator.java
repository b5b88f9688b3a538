/*
 * Lazily created singleton offering plain int arithmetic and a scaling helper based on
 * DeviceConfig ratio fields.
 */
package com.syvinor.nurseryrhymespro.utility;

public class ValueCalculator {
 private static ValueCalculator mInstance;

    public int subtract2Value(int value1, int value2) {
        return value1 - value2;
    }

    public int add2Value(int value1, int value2) {
        return value1 + value2;
    }

    public int dividedValue(float value1, float value2) {
        // Divides as float, then the cast truncates toward zero: 7 / 2 gives 3.
        return (int) (value1 / value2);
    }

    public int getRatio(int valueRatio) {
        // Divides by mDefaultRatio before multiplying by DeviceRatio, then truncates the result to
        // int.
        return (int) (valueRatio / DeviceConfig.mDefaultRatio * DeviceConfig.DeviceRatio);

    }

    public static ValueCalculator getInstance() {
        if (null == mInstance) {
            mInstance = new ValueCalculator();
        }
        return mInstance;
    }


}
