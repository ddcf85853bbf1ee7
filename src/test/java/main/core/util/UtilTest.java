/*
 * Tests the numeric utilities: standardising and normalising attributes, the DIS filter on a
 * one-attribute set, standardising with missing values, the printed RROC area for large errors,
 * the nearest-neighbour classification error for one and three neighbours, and the seconds timer.
 * Each expected value is worked out by hand from small data sets built with TestData.
 */
package main.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.core.TestData;

import org.junit.Test;

import weka.classifiers.evaluation.RROCMetric;
import weka.classifiers.evaluation.RROCMetricTest;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;
import weka.filters.supervised.instance.DIS;

public class UtilTest {

    @Test
    public void typifiedAttributesHaveMeanZeroAndSpreadOneAndNormalisedLieInZeroOne() throws Exception {
        Instances data = TestData.nominal();
        // With mean 0, a mean square of 1 means a spread of 1 computed by dividing by n, not n -
        // 1.
        Instances typified = NormalizeIS.getTipifyInstances(data);
        Instances normalised = NormalizeIS.getNormalizeInstances(data);
        // Only attributes before the class index are checked; the class is the last attribute in
        // this set.
        for (int a = 0; a < data.classIndex(); a++) {
            double sum = 0, squares = 0;
            for (int i = 0; i < typified.numInstances(); i++) {
                sum += typified.instance(i).value(a);
                squares += typified.instance(i).value(a) * typified.instance(i).value(a);
                assertTrue(normalised.instance(i).value(a) >= 0 && normalised.instance(i).value(a) <= 1);
            }
            assertEquals(0, sum / data.numInstances(), 1e-9);
            assertEquals(1, squares / data.numInstances(), 1e-9);
            // Each attribute's largest value must map exactly to 1, with no tolerance allowed.
            assertEquals(1, normalised.attributeStats(a).numericStats.max, 0);
        }
        // Standardising must leave the class values unchanged.
        for (int i = 0; i < data.numInstances(); i++)
            assertEquals(data.instance(i).classValue(), typified.instance(i).classValue(), 0);
    }

    /**
     * The timeout fails the test after 60 seconds instead of letting it run on.
     */
    @Test(timeout = 60000)
    public void oneAttributeGrandTourMissingValuesAndLargeAreas() throws Exception {
        // One input attribute: the Grand Tour has no angles to turn.
        double[][] rows = new double[10][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new double[] {i, i < 5 ? 0 : 1};
        Instances oneAttribute = TestData.oneDimension(rows);
        DIS dis = new DIS();
        // The options are passed as they stand; the test only needs the filter to finish and drop
        // at least one row.
        dis.setOptions(new String[] {"-P", "1", "-S", "2"});
        dis.setInputFormat(oneAttribute);
        assertTrue(Filter.useFilter(oneAttribute, dis).numInstances() < rows.length);
        // 1, 3 and two missing values: mean 2, spread 1.
        Instances missing = TestData.oneDimension(new double[][] {
            {1, 0}, {3, 0}, {Utils.missingValue(), 1}, {Utils.missingValue(), 1}});
        Instances typified = NormalizeIS.getTipifyInstances(missing);
        // (1 - 2) / 1 = -1 and (3 - 2) / 1 = 1, so the missing values must be left out of both the
        // mean and the spread.
        assertEquals(-1, typified.instance(0).value(0), 1e-9);
        assertEquals(1, typified.instance(1).value(0), 1e-9);
        // Errors 10^4, -10^4 and 0: an area of 3 * 10^8, printed in full.
        RROCMetric rroc = RROCMetricTest.metricOf(new double[][] {{1, 10001}, {10001, 1}, {5, 5}});
        // The summary is also the failure message, so a mismatch shows the text that was actually
        // printed.
        assertTrue(rroc.toSummaryString(), rroc.toSummaryString().endsWith(" 300000000.0\n"));
    }

    @Test
    public void classificationErrorWithOneAndThreeNeighbours() throws Exception {
        Instances train = TestData.oneDimension(new double[][] {
            {0, 0}, {1, 0}, {2, 1}, {10, 1}, {11, 1}, {12, 0}});
        // 1-NN: 0.4 a right, 1.8 a wrong (2 b), 11.6 b wrong (12 a), 5.2 b right, 12.3 a right.
        // 3-NN: all right but 12.3 a, whose 12 a, 11 b, 10 b vote b.
        Instances test = TestData.oneDimension(new double[][] {
            {0.4, 0}, {1.8, 0}, {11.6, 1}, {5.2, 1}, {12.3, 0}});
        // The two-argument form must match one neighbour: 2 wrong out of 5 is 0.4.
        assertEquals(0.4, Statistics.getClassificationError(train, test), 1e-9);
        assertEquals(0.4, Statistics.getClassificationError(train, test, 1), 1e-9);
        // With three neighbours only 12.3 is wrong: 1 out of 5 is 0.2.
        assertEquals(0.2, Statistics.getClassificationError(train, test, 3), 1e-9);
    }

    @Test
    public void timerMeasuresSeconds() throws Exception {
        Statistics.startTime();
        Thread.sleep(200);
        double seconds = Statistics.endTime();
        // The lower bound of 0.19 leaves slack under the 200 ms sleep. The upper bound of 10
        // rejects a result given in milliseconds, which would be about 200.
        assertTrue(seconds >= 0.19 && seconds < 10);
    }
}
