package main.core.algorithm;

import java.io.Serializable;

import main.core.exception.NotEnoughInstancesException;

import weka.core.Instances;
import weka.core.neighboursearch.LinearNNSearch;

public class RNNAlgorithm extends Algorithm implements Serializable {

    private static final long serialVersionUID = 876040176683177349L;

    private CNNAlgorithm mCNNAlgorithm;

    private boolean mCondensedNN;

    private boolean mReducedNN;

    /**
     * Number of instances correctly classified after first stage.
     */
    private int mClassifiedOK;

    /**
     * Initial number of instances in the Solution Set.
     */
    private int mNumInstAfterCNN;

    /**
     * Number of iterations done.
     */
    private int mNumOfIterations;

    public RNNAlgorithm() {
        super();
    }

    public RNNAlgorithm(Instances train) throws NotEnoughInstancesException {
        super(train);
        reset(train);
    }

    public RNNAlgorithm(Instances train, int[] inputDatasetIndex)
            throws NotEnoughInstancesException {
        super(train, inputDatasetIndex);
    }

    @Override
    public boolean step() throws Exception {
        // First step: CondensedNN.
        if (!mCondensedNN) {
            // The first call runs the whole condensing stage at once and only sets up the
            // reduction; each later call tests one instance.
            mCNNAlgorithm.allSteps();
            mCondensedNN = true;
            // Retrieving results.
            mSolutionSet = mCNNAlgorithm.getSolutionSet();
            mOutputDatasetIndex = mCNNAlgorithm.getOutputDatasetIndex();
            mNumInstAfterCNN = mCNNAlgorithm.getSolutionSet().numInstances();
            // If fewer than two instances left, then stop.
            if (mSolutionSet.numInstances() < 2) {
                mReducedNN = true;
                return false;
            }
            mNearestNeighbourSearch.setInstances(mSolutionSet);

            // This count is the baseline: a removal is kept only if accuracy on the Train Set does
            // not drop below it.
            mClassifiedOK = getNumOKClassifiedInstances();

            // Getting first instance.
            mCurrentInstance = mSolutionSet.firstInstance();
            // The position stays 0 for the whole reduction. A deleted instance shifts the rest
            // forward, and a restored one goes to the end, so position 0 always holds the next
            // untested instance.
            mCurrInstancePos = 0;
        }
        // Second step: ReducedNN
        else if (!mReducedNN) {
            mNumOfIterations++;
            /*
             * Taking the instance to process and deleting it from the Solution
             * Dataset and NearestNeighbourSearch.
             */
            int indexOfCurrInstance = mOutputDatasetIndex.get(mCurrInstancePos);
            // The index list and the Solution Set are removed from and appended to together, so
            // entry i of one always matches instance i of the other.
            mOutputDatasetIndex.remove(mCurrInstancePos);
            mSolutionSet.delete(mCurrInstancePos);
            // The search must be rebuilt so the accuracy check below runs without the removed
            // instance.
            mNearestNeighbourSearch.setInstances(mSolutionSet);

            // If fewer instances are correctly classified, then put back the instance deleted.
            if (getNumOKClassifiedInstances() < mClassifiedOK) {
                // Appending to the end, rather than reinserting at the old position, is what lets
                // the next instance move to position 0.
                mSolutionSet.add(mCurrentInstance);
                mOutputDatasetIndex.add(indexOfCurrInstance);
            }

            // Taking next instance.
            if (mNumOfIterations == mNumInstAfterCNN) {
                mReducedNN = true;
                mCurrentInstance = null;
                return false;
            } else {
                mCurrentInstance = mSolutionSet.instance(mCurrInstancePos);
            }
        }
        return true;
    }

    /**
     * Classify all the instances of the Train Set using the current Solution
     * Set and count how many are correctly classified.
     * 
     * @return Number of correctly classified instances.
     * @throws Exception 
     */
    private int getNumOKClassifiedInstances() throws Exception {
        int classifiedOK = 0;
        for (int i = 0; i < mTrainSet.numInstances(); i++) {
            // Counts an exact match of class values, with every Train Set instance judged by its
            // nearest neighbour in the current Solution Set.
            if (mTrainSet.instance(i).classValue() == mNearestNeighbourSearch
                    .nearestNeighbour(mTrainSet.instance(i)).classValue()) {
                classifiedOK++;
            }
        }
        return classifiedOK;
    }

    @Override
    public void reset(Instances train) throws NotEnoughInstancesException {
        super.reset(train);
    }

    @Override
    public void reset(Instances train, int[] inputDatasetIndex)
            throws NotEnoughInstancesException {
        super.reset(train, inputDatasetIndex);
        // Builds a fresh condensing stage and clears the stage flags, so the next step() starts
        // from the condensing stage.
        init();
    }

    private void init() throws NotEnoughInstancesException {
        mCNNAlgorithm = new CNNAlgorithm(mTrainSet,
                vectorToArray(mInputDatasetIndex));
        mCondensedNN = false;
        mReducedNN = false;
        mNumOfIterations = 0;
        mNearestNeighbourSearch = new LinearNNSearch();
    }
}
