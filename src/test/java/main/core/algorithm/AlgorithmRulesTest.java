package main.core.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import main.core.TestData;
import main.core.algorithm.sort.SortByDistance;
import main.core.exception.NotEnoughInstancesException;
import main.core.util.LinearISNNSearch;

import org.junit.Test;

import weka.core.Instances;

/** The rules the algorithms promise. */
public class AlgorithmRulesTest {

    @Test
    public void cnnClassifiesEveryRowItDropsByItsNearestKeptRow() throws Exception {
        Instances train = TestData.nominal();
        CNNAlgorithm cnn = new CNNAlgorithm(train);
        cnn.allSteps();
        LinearISNNSearch search = new LinearISNNSearch(cnn.getSolutionSet());
        for (int i = 0; i < train.numInstances(); i++)
            if (!cnn.getOutputDatasetIndex().contains(i))
                assertEquals(train.instance(i).classValue(),
                        search.nearestNeighbour(train.instance(i)).classValue(), 0);
    }

    @Test
    public void ennAndHmneDropTheRowsWithTheWrongClass() throws Exception {
        Instances train = TestData.nominal();
        ENNAlgorithm enn = new ENNAlgorithm(train, ClassificationAlgorithmTest.identity(train));
        HMNEAlgorithm hmne = new HMNEAlgorithm();
        hmne.reset(train);
        for (Algorithm editing : new Algorithm[] {enn, hmne}) {
            editing.allSteps();
            for (int wrong = 114; wrong < 120; wrong++)
                assertFalse(editing.getClass().getSimpleName() + " keeps row " + wrong,
                        editing.getOutputDatasetIndex().contains(wrong));
        }
    }

    @Test
    public void rnnStopsReducingAtOneInstance() throws Exception {
        // CNN keeps a at 0 and b at 10; without a, all b rows stay right, so RNN drops it and
        // must not go on to drop the last instance.
        Instances train = TestData.oneDimension(new double[][] {{0, 0}, {10, 1}, {11, 1}, {12, 1}});
        RNNAlgorithm rnn = new RNNAlgorithm(train);
        rnn.allSteps();
        assertEquals(Arrays.asList(1), rnn.getOutputDatasetIndex());
    }

    @Test
    public void aSetOfOneInstanceIsRefused() throws Exception {
        try {
            new DROP1Algorithm(TestData.oneDimension(new double[][] {{0, 0}}));
            fail();
        } catch (NotEnoughInstancesException e) {
            assertEquals(NotEnoughInstancesException.MESSAGE, e.getMessage());
        }
    }

    @Test
    public void nearestEnemyOrderInBothDirections() throws Exception {
        // Distances to the nearest enemy, over the range 10: 0 -> 0.4, 2 -> 0.2, 4 -> 0.2, 10 -> 0.8.
        Instances data = TestData.oneDimension(new double[][] {{0, 0}, {10, 1}, {2, 0}, {4, 1}});
        Vector<Integer> index = new Vector<Integer>(Arrays.asList(20, 21, 22, 23));
        for (boolean ascending : new boolean[] {true, false}) {
            SortByDistance sort = new SortByDistance(new Instances(data), index);
            sort.orderByNearestEnemy(ascending);
            double[] expected = ascending ? new double[] {0.2, 0.2, 0.4, 0.8} : new double[] {0.8, 0.4, 0.2, 0.2};
            assertArrayEquals(expected, sort.getDistancesToNearEnemy(), 1e-9);
            TestData.assertPointsAtInput(data, sort.getOrderedSet(), minus20(sort.getOutputDatasetIndex()));
            assertEquals(ascending ? 10 : 0, sort.getOrderedSet().instance(ascending ? 3 : 1).value(0), 0);
        }
    }

    private static Vector<Integer> minus20(Vector<Integer> index) {
        Vector<Integer> positions = new Vector<Integer>();
        for (int i : index)
            positions.add(i - 20);
        return positions;
    }
}
