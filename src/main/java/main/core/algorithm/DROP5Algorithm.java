package main.core.algorithm;

import java.io.Serializable;

import main.core.exception.NotEnoughInstancesException;

import weka.core.Instances;

/**
 * Implementation of the DROP5 instance selection algorithm.
 */
public class DROP5Algorithm extends DROP2Algorithm implements Serializable {

  /** For serialization. */
  private static final long serialVersionUID = 2377115489959540729L;

  /**
   * Basic constructor.
   */
  public DROP5Algorithm() {
    super();
  }

  /**
   * Constructor that receives the instances that will be used in the reduction process. The
   * original index of the instances is initialized and for every instance is equal to its position.
   *
   * @param train - the train set that will be used in the IS method.
   * @throws NotEnoughInstancesException This exception is thrown if the number of instances of the
   *           dataset is less than 2.
   */
  public DROP5Algorithm(Instances train) throws NotEnoughInstancesException {
    super(train);
  }

  /**
   * This constructor is used for example when we need to be sure that in every execution the same
   * order of the train set will be used.
   *
   * @param train - the train set that will be used in the IS method.
   * @param inputDatasetIndex - holds the original index for every instance. This allow us to keep
   *          track of the original instance even when the instance has been removed.
   * @throws NotEnoughInstancesException This exception is thrown if the number of instances of the
   *           dataset is less than 2.
   */
  public DROP5Algorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
    super(train, inputDatasetIndex);
  }

  /**
   * It executes one step of the DROP5 Algorithm.
   *
   * @return boolean - false when the Algorithm has finished, true otherwise. In the case of the
   *         DROP5, the Algorithm finishes when all the Instances were considered for removing.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  @Override
  public boolean step() throws Exception {

    if (!mOrdered) {
      // Initially, order the instances by the distance to their nearest enemy.
      mSolutionSet = new Instances(mTrainSet);
      for (Integer index : mInputDatasetIndex) {
        mOutputDatasetIndex.add(index);
      }
      // The only difference from DROP2 is the true argument passed to the nearest-enemy sort, so
      // the visit order differs.
      return orderInstances(true);

    } else {
      // After the Reference Set is ready, we continue with the DROP1 method.
      if (!mCalcNeighbourAssociate) {
        // the instance are set to search for nearest neighbours.
        mNearestNeighbourSearch.setInstances(mSolutionSet);
        // we calculate this information for every instance in mSolutionSet.
        calcNeighbourAssociateSets(mTempSet);
        // we initialize the current instance.
        mCurrInstancePos = 0;
        // Visiting starts with the first instance of the sorted mTempSet.
        mCurrentInstance = mTempSet.firstInstance();
        mCalcNeighbourAssociate = true;
      } else {
        // We increase the number of iterations.
        mNumOfIterations++;
        // remove the current instance if at least as many associates are classified correctly
        // without it as with it.
        if (calcWithout(mTempSet) >= calcWith(mTempSet)) {
          // The position still advances below, because mTempSet keeps every instance.
          removeCurrentInstance();
        }
        // every instance has been consider to be removed.
        if (mTrainSetNumInstances == mNumOfIterations) {
          return false;
        }
        // we increase the position of the current to go to the next instance in the solutionSet.
        mCurrInstancePos++;
        // The next candidate is read from mTempSet by position, which stays stable across
        // removals.
        mCurrentInstance = mTempSet.instance(mCurrInstancePos);
      }
    }

    return true;
  }
}
