/*
 * Checks, one test per rule, what particular selection algorithms must do on the shared test sets.
 * CNN and RNN must keep a set that labels every training row correctly. ENN and HMNE must drop the
 * six mislabelled rows. BSE's result must depend on its neighbour count, and DROP4's first step
 * must remove only the noise. CCISReg must start from the rows with high IBk error, a one-row set
 * must be refused, and SortByDistance must order rows by nearest-enemy distance. Each test runs
 * its algorithm, then checks the solution set or output index against values the test works out
 * itself.
 */
package main.core.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import main.core.TestData;
import main.core.algorithm.sort.SortByDistance;
import main.core.exception.NotEnoughInstancesException;

import org.junit.Test;

import weka.classifiers.lazy.IBk;
import weka.core.Instances;
import weka.core.neighboursearch.LinearNNSearch;

/** The rules the algorithms promise. */
public class AlgorithmRulesTest {

    @Test
    public void cnnAndRnnClassifyEveryTrainingRowByItsNearestKeptRow() throws Exception {
        Instances train = TestData.nominal();
        // Both condensing algorithms get the same training set, and each must label every training
        // row, kept or dropped, the same as its nearest row in the solution set.
        for (Algorithm algorithm : new Algorithm[] {new CNNAlgorithm(train), new RNNAlgorithm(train)}) {
            algorithm.allSteps();
            // A kept row is its own nearest neighbour.
            LinearNNSearch search = new LinearNNSearch(algorithm.getSolutionSet());
            for (int i = 0; i < train.numInstances(); i++)
                assertEquals(algorithm.getClass().getSimpleName() + " row " + i, train.instance(i).classValue(),
                        search.nearestNeighbour(train.instance(i)).classValue(), 0);
        }
    }

    @Test
    public void ennAndHmneDropTheRowsWithTheWrongClass() throws Exception {
        Instances train = TestData.nominal();
        // ENN is given the row positions explicitly, and identity makes them positions in train,
        // so its output index can be compared with 114 to 119. HMNE gets its data through reset
        // instead.
        ENNAlgorithm enn = new ENNAlgorithm(train, ClassificationAlgorithmTest.identity(train));
        HMNEAlgorithm hmne = new HMNEAlgorithm();
        hmne.reset(train);
        for (Algorithm editing : new Algorithm[] {enn, hmne}) {
            editing.allSteps();
            // The test only requires that none of the mislabelled rows survive; it does not check
            // which correct rows are kept.
            for (int wrong = 114; wrong < 120; wrong++)
                assertFalse(editing.getClass().getSimpleName() + " keeps row " + wrong,
                        editing.getOutputDatasetIndex().contains(wrong));
        }
    }

    @Test
    public void mssCoversEveryRowBseUsesItsNeighboursAndDrop4FiltersOnlyTheNoise() throws Exception {
        // 10 a is the farthest from its nearest enemy, so only the last step covers it.
        MSSAlgorithm mss = new MSSAlgorithm(TestData.oneDimension(new double[][] {{0, 0}, {1, 1}, {10, 0}}));
        mss.allSteps();
        // Three rows in and three rows out, so MSS keeps every row of this set.
        assertEquals(3, mss.getSolutionSet().numInstances());
        Instances train = TestData.nominal();
        BSEAlgorithm one = new BSEAlgorithm(), five = new BSEAlgorithm();
        one.setNumOfNearestNeighbour(1);
        five.setNumOfNearestNeighbour(5);
        for (BSEAlgorithm bse : new BSEAlgorithm[] {one, five}) {
            bse.reset(train);
            bse.allSteps();
        }
        // This only requires that one and five neighbours select different rows on this data;
        // neither result is compared with an expected set.
        assertNotEquals(one.getOutputDatasetIndex(), five.getOutputDatasetIndex());
        DROP4Algorithm drop4 = new DROP4Algorithm(train);
        // A single step, not allSteps. The expected index is exactly rows 0 to 113: row 113 must
        // be present and row 114 absent, so the step keeps every correct row and drops every
        // mislabelled one.
        drop4.step();
        for (int i = 0; i < train.numInstances(); i++)
            assertEquals("DROP4 row " + i, i < 114, drop4.getOutputDatasetIndex().contains(i));
    }

    @Test
    public void ccisRegStartsFromTheRowsWhoseErrorExceedsTheMean() throws Exception {
        Instances train = TestData.numeric();
        CCISRegAlgorithm ccis = new CCISRegAlgorithm();
        // The reference errors below are computed with a fresh IBk(3) on the whole set, so
        // changing k here means changing it there too.
        ccis.setClassifier(new IBk(3));
        ccis.reset(train);
        ccis.step();
        IBk ibk = new IBk(3);
        ibk.buildClassifier(train);
        double[] errors = new double[train.numInstances()];
        double mean = 0;
        for (int i = 0; i < errors.length; i++) {
            // Each row is predicted by a model that was trained on it too; CCISReg's first step
            // must reproduce the selection these errors give.
            errors[i] = Math.abs(train.instance(i).classValue() - ibk.classifyInstance(train.instance(i)));
            mean += errors[i];
        }
        mean /= errors.length;
        // The comparison is strict, so a row whose error equals the mean must not be selected.
        for (int i = 0; i < errors.length; i++)
            assertEquals("row " + i, errors[i] > mean, ccis.getOutputDatasetIndex().contains(i));
        // With sigma 1 the neighbourhood is every other selected row; the initial rows are the same.
        Vector<Integer> initial = ccis.getOutputDatasetIndex();
        ccis.setSigma(1);
        ccis.reset(train);
        ccis.step();
        // Comparing TreeSets ignores order and duplicates, so only the selected rows have to
        // match.
        assertEquals(new TreeSet<Integer>(initial), new TreeSet<Integer>(ccis.getOutputDatasetIndex()));
    }

    @Test
    public void aSetOfOneInstanceIsRefused() throws Exception {
        try {
            // The constructor itself must throw; reaching fail means no exception was raised.
            new DROP1Algorithm(TestData.oneDimension(new double[][] {{0, 0}}));
            fail();
        } catch (NotEnoughInstancesException e) {
            // The message must be the exception's shared constant.
            assertEquals(NotEnoughInstancesException.MESSAGE, e.getMessage());
        }
    }

    @Test
    public void nearestEnemyOrderInBothDirections() throws Exception {
        // Distances to the nearest enemy, over the range 10: 0 -> 0.4, 2 -> 0.2, 4 -> 0.2, 10 -> 0.8.
        Instances data = TestData.oneDimension(new double[][] {{0, 0}, {10, 1}, {2, 0}, {4, 1}});
        // The indices 20 to 23 are labels that differ from row positions; minus20 maps them back
        // so the ordered set can be checked against data.
        Vector<Integer> index = new Vector<Integer>(Arrays.asList(20, 21, 22, 23));
        for (boolean ascending : new boolean[] {true, false}) {
            // A fresh copy of data for each direction, so both sorts start from the same rows in
            // the same order.
            SortByDistance sort = new SortByDistance(new Instances(data), index);
            sort.orderByNearestEnemy(ascending);
            // Rows x = 2 and x = 4 tie at 0.2, so the distances fix the order of every row except
            // those two.
            double[] expected = ascending ? new double[] {0.2, 0.2, 0.4, 0.8} : new double[] {0.8, 0.4, 0.2, 0.2};
            assertArrayEquals(expected, sort.getDistancesToNearEnemy(), 1e-9);
            TestData.assertPointsAtInput(data, sort.getOrderedSet(), minus20(sort.getOutputDatasetIndex()));
            // Ascending, x = 10 (0.8) must be last, at position 3. Descending, position 1 holds
            // 0.4, which is x = 0.
            assertEquals(ascending ? 10 : 0, sort.getOrderedSet().instance(ascending ? 3 : 1).value(0), 0);
        }
    }

    /**
     * Undoes the offset of 20 in the labels, so label 22 becomes row 2.
     */
    private static Vector<Integer> minus20(Vector<Integer> index) {
        Vector<Integer> positions = new Vector<Integer>();
        for (int i : index)
            positions.add(i - 20);
        return positions;
    }
}
