package main.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.core.TestData;

import org.junit.Test;

import weka.core.Instances;

public class UtilTest {

    @Test
    public void typifiedAttributesHaveMeanZeroAndSpreadOneAndNormalisedLieInZeroOne() throws Exception {
        Instances data = TestData.nominal();
        Instances typified = NormalizeIS.getTipifyInstances(data);
        Instances normalised = NormalizeIS.getNormalizeInstances(data);
        for (int a = 0; a < data.classIndex(); a++) {
            double sum = 0, squares = 0;
            for (int i = 0; i < typified.numInstances(); i++) {
                sum += typified.instance(i).value(a);
                squares += typified.instance(i).value(a) * typified.instance(i).value(a);
                assertTrue(normalised.instance(i).value(a) >= 0 && normalised.instance(i).value(a) <= 1);
            }
            assertEquals(0, sum / data.numInstances(), 1e-9);
            assertEquals(1, squares / data.numInstances(), 1e-9);
            assertEquals(1, normalised.attributeStats(a).numericStats.max, 0);
        }
        for (int i = 0; i < data.numInstances(); i++)
            assertEquals(data.instance(i).classValue(), typified.instance(i).classValue(), 0);
    }

    @Test
    public void classificationErrorWithOneAndThreeNeighbours() throws Exception {
        Instances train = TestData.oneDimension(new double[][] {
            {0, 0}, {1, 0}, {2, 1}, {10, 1}, {11, 1}, {12, 0}});
        // 1-NN: 0.4 a right, 1.8 a wrong (2 b), 11.6 b wrong (12 a), 5.2 b right, 12.3 a right.
        // 3-NN: all right but 12.3 a, whose 12 a, 11 b, 10 b vote b.
        Instances test = TestData.oneDimension(new double[][] {
            {0.4, 0}, {1.8, 0}, {11.6, 1}, {5.2, 1}, {12.3, 0}});
        assertEquals(0.4, Statistics.getClassificationError(train, test), 1e-9);
        assertEquals(0.4, Statistics.getClassificationError(train, test, 1), 1e-9);
        assertEquals(0.2, Statistics.getClassificationError(train, test, 3), 1e-9);
    }

    @Test
    public void timerMeasuresSeconds() throws Exception {
        Statistics.startTime();
        Thread.sleep(200);
        double seconds = Statistics.endTime();
        assertTrue(seconds >= 0.19 && seconds < 10);
    }
}
