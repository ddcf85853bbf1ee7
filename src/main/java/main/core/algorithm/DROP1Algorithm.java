package main.core.algorithm;

import java.io.Serializable;
import java.util.Vector;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.InstanceIS;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Implementation of the DROP1 instance selection algorithm.
 */
public class DROP1Algorithm extends DROPAlgorithm implements Serializable {

  /** For serialization */
  private static final long serialVersionUID = -3104283987324202298L;

  /** It holds the original size of the Training Set */
  private int mTrainSetNumInstances;

  /**
   * Basic constructor
   */
  public DROP1Algorithm() {
    // Leaves every field at its superclass default, so a training set must still be supplied
    // through reset before step is called.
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
  public DROP1Algorithm(Instances train) throws NotEnoughInstancesException {
    // Rejects a dataset with fewer than 2 instances by throwing NotEnoughInstancesException.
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
  public DROP1Algorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
    // inputDatasetIndex must hold one entry per instance of train, because it is copied element by
    // element into mOutputDatasetIndex on the first step.
    super(train, inputDatasetIndex);
  }

  /**
   * It executes one step of the DROP1 Algorithm.
   *
   * @return boolean - false when the Algorithm has finished, true otherwise. In the case of the
   *         DROP1, the Algorithm finishes when all the Instances were considered for removing.
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
  @Override
  public boolean step() throws Exception {

    // The first call only prepares the data and evaluates no instance. It copies the train set,
    // removes duplicates and builds the neighbour and associate lists. Every later call evaluates
    // exactly one instance.
    if (!mCalcNeighbourAssociate) {
      // Initial calculations of Neighbours and Associates for every Instance
      // stored in mSolutionSet.
      mSolutionSet = new Instances(mTrainSet);
      for (Integer index : mInputDatasetIndex) {
        mOutputDatasetIndex.add(index);
      }
      // Instances that are repeated are consider the same, so only one of them will
      // be used later on.
      InstanceIS.removeDuplicateInstances(mSolutionSet, mOutputDatasetIndex);
      // a instance can't compare itself, if the solutionSet only has one instance,
      // that is not possible.
      if (mSolutionSet.numInstances() == 1) {
        // Duplicates are removed before this check, so a set whose instances are all identical
        // also ends here, before any neighbour search is done.
        return false;
      }
      // a pointer for how many instances need to be evaluate.
      mTrainSetNumInstances = mSolutionSet.numInstances();
      // the instance are set to search for nearest neighbours.
      mNearestNeighbourSearch.setInstances(mSolutionSet);
      // we calculate this information for every instance in mSolutionSet.
      calcNeighbourAssociateSets(mSolutionSet);
      // we initialize the current instance.
      mCurrInstancePos = 0;
      // mCurrentInstance must always be the instance at mCurrInstancePos in mSolutionSet.
      // removeCurrentInstance deletes by that position.
      mCurrentInstance = mSolutionSet.firstInstance();
      // mTrainSetNumInstances is captured only after duplicates are removed. For example, 10
      // instances with 2 duplicates give 8 evaluation steps.
      mCalcNeighbourAssociate = true;

    } else {
      // We increase the number of iterations.
      mNumOfIterations++;
      // remove the current instance if at least as many associates are classified correctly
      // without it as with it.
      if (calcWithout(mSolutionSet) >= calcWith(mSolutionSet)) {
        // The position is not advanced after a removal, because the next instance shifts down into
        // the slot just freed.
        removeCurrentInstance();
      } else {
        // The instance is kept, so the position moves past it.
        mCurrInstancePos++;
      }
      // every instance has been consider to be removed.
      if (mTrainSetNumInstances == mNumOfIterations) {
        // Each call evaluates exactly one instance, whether it is removed or kept. After
        // mTrainSetNumInstances calls every instance has been visited once, and no out-of-range
        // position is read.
        return false;
      }
      // to go to the next instance in the solutionSet.
      mCurrentInstance = mSolutionSet.instance(mCurrInstancePos);
    }
    // Returning true means step must be called again.
    return true;
  }

  /**
   * Removes the current Instance from the SolutionSet, and updates the list, neighbours and
   * associates.
   *
   * @throws Exception - possible exception coming from the execution of Weka Library.
   */
   public void removeCurrentInstance() throws Exception {
    // we create copies of the current neighbours and associates.
    Vector<Instance> pNeighbours = new Vector<Instance>(mNeighbours.elementAt(mCurrInstancePos).size());
    // The lists are copied before the vectors are removed from mNeighbours and mAssociates below.
    // The loops that follow still need their contents.
    Vector<Instance> pAssociates = new Vector<Instance>(mAssociates.elementAt(mCurrInstancePos).size());
    for (Instance inst : mNeighbours.elementAt(mCurrInstancePos))
      pNeighbours.add(inst);
    for (Instance inst : mAssociates.elementAt(mCurrInstancePos))
      pAssociates.add(inst);
    // mSolutionSet, mAssociates, mNeighbours and mOutputDatasetIndex are parallel lists indexed by
    // position. All four must drop the same slot, or every later position lookup points at the
    // wrong instance.
    mSolutionSet.delete(mCurrInstancePos);
    mAssociates.remove(mCurrInstancePos);
    mNeighbours.remove(mCurrInstancePos);
    mOutputDatasetIndex.remove(mCurrInstancePos);
    // The search must see the reduced set before getNewNeighbours runs. Otherwise the removed
    // instance could be chosen again as a neighbour.
    mNearestNeighbourSearch.setInstances(mSolutionSet);

    int associatePos;
    for (Instance assoc : pAssociates) {
      // Positions are looked up after the deletion, because every instance after mCurrInstancePos
      // has shifted down by one.
      associatePos = InstanceIS.getPosOfInstance(mSolutionSet, assoc);
      // One neighbor is removed.
      InstanceIS.removeInstanceFromVector(mCurrentInstance, mNeighbours.elementAt(associatePos));
      // We calculate new neighbour for this neighbour and update it inside mNeighbours
      Vector<Instance> newNeighbours =
          getNewNeighbours(assoc, mNeighbours.elementAt(associatePos), mSolutionSet);
      mNeighbours.set(associatePos, newNeighbours);
    }
    // Every neighbour of the removed instance had it as an associate. That back reference is
    // dropped here so the associate lists stay symmetric with the neighbour lists.
    for (Instance inst : pNeighbours) {
      // the removed instances is also removed as associates for its neighbors.
      InstanceIS.removeInstanceFromVector(mCurrentInstance, mAssociates.elementAt(InstanceIS
          .getPosOfInstance(mSolutionSet, inst)));
    }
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
  }
}
