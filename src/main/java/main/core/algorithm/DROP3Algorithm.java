package main.core.algorithm;

import java.io.Serializable;

import main.core.exception.NotEnoughInstancesException;

import weka.core.Instances;

/**
 * Implementation of the DROP3 instance selection algorithm.
 */
public class DROP3Algorithm extends DROP2Algorithm implements Serializable {

  /** For Serialization */
  private static final long serialVersionUID = 646038841051757046L;

  /**
   * It indicated if the filter for noise have been applied, in this case the Edited Nearest
   * Neighbour.
   */
  private boolean mFilter;

  /**
   * Basic constructor
   */
  public DROP3Algorithm() {
    // The noise filter runs on the first step, so this constructor needs a later reset with data.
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
  public DROP3Algorithm(Instances train) throws NotEnoughInstancesException {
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
  public DROP3Algorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
    super(train, inputDatasetIndex);
  }

  /**
   * It executes one step of the DROP3 Algorithm.
   *
   * @return boolean - false when the Algorithm has finished, true otherwise. In the case of the
   *         DROP3, the Algorithm finishes when all the Instances were considered for removing.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  @Override
  public boolean step() throws Exception {

    // There are three phases, one per call: the noise filter, then sorting, then one evaluation
    // per call.
    if (!mFilter) {
      // the first step is to remove noise.
      return filterInstances();

    } else {
      if (!mOrdered) {
        // order the instances by the distance to their nearest enemy.
        return orderInstances(false);

      } else {
        if (!mCalcNeighbourAssociate) {
          // we calculate this information.
          mNearestNeighbourSearch.setInstances(mSolutionSet);
          // Lists are built against mTempSet, so positions stay stable while mSolutionSet shrinks.
          calcNeighbourAssociateSets(mTempSet);
          mCurrInstancePos = 0;
          mCurrentInstance = mTempSet.firstInstance();
          mCalcNeighbourAssociate = true;
        } else {
          // We increase the number of iterations.
          mNumOfIterations++;
          // remove the current instance if at least as many associates are classified correctly
          // without it as with it.
          if (calcWithout(mTempSet) >= calcWith(mTempSet)) {
            removeCurrentInstance();
          }
          // every instance has been consider to be removed.
          if (mTrainSetNumInstances == mNumOfIterations) {
            return false;
          }
          // we increase the position of the current to go to the next instance in the solutionSet.
          mCurrInstancePos++;
          // Advances unconditionally, because mTempSet keeps every instance even after a removal.
          mCurrentInstance = mTempSet.instance(mCurrInstancePos);
        }
      }
    }
    return true;
  }

  /**
   * Remove noise from the mSolutionSet using the Edited Nearest Neighbour.
   *
   * @return boolean - true if, after the filter, mSolutionSet has more than one Instance; false
   *         otherwise.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  private boolean filterInstances() throws Exception {

    // we use the implementation of Edited Nearest Neighbour for this purpose.
    ENNAlgorithm wea = new ENNAlgorithm(mTrainSet, vectorToArray(mInputDatasetIndex));
    // The filter uses the same neighbour count as the DROP phase.
    wea.setNumOfNearestNeighbour(mNumOfNearestNeighbour);
    wea.allSteps();
    mOutputDatasetIndex = wea.getOutputDatasetIndex();
    mSolutionSet = wea.getSolutionSet();
    // mFilter is set before the size check, so a false return also leaves the filter marked as
    // done.
    mFilter = true;

    // With 1 instance or none left after noise removal, there is nothing to compare, and the run
    // ends.
    if (mSolutionSet.numInstances() <= 1)
      return false;

    // a pointer for how many instances need to be evaluate.
    mTrainSetNumInstances = mSolutionSet.numInstances();

    return true;
  }

  /**
   * To initialize or reset for other set
   *
   * @param train the train set to use
   * @throws NotEnoughInstancesException - this exception is thrown if the number of instances of
   *           the dataset is less than 2.
   */
  @Override
  public void reset(Instances train) throws NotEnoughInstancesException {

    super.reset(train);
  }

  /**
   * To initialize or reset for other set
   *
   * @param train the train set to use
   * @param inputDatasetIndex the index of the original instances.
   * @throws NotEnoughInstancesException - this exception is thrown if the number of instances of
   *           the dataset is less than 2.
   */
  @Override
  public void reset(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {

    super.reset(train, inputDatasetIndex);
    // Clears the filter flag, so the next step runs the noise filter on the new data.
    mFilter = false;
  }
}
