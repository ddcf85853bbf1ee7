package main.core.dis;

import java.io.Serializable;
import java.util.Vector;

import main.core.algorithm.Algorithm;
import main.core.dis.partitioning.PartitioningAlgorithm;
import main.core.dis.voting.VotingAlgorithm;

import weka.core.Instances;

public class DemocraticInstanceSelection implements Serializable {

	private static final long serialVersionUID = 3374426421689662688L;

	/**
	 * Instance selection algorithm.
	 */
	private Algorithm mISAlgorithm;

	/**
	 * Partitioning algorithm. Must have already been initialized at creation
	 * of this class. If the partitioning algorithm does not have a reset(train)
	 * method, it can be implemented as an empty method:
	 * <code>public void reset(Instances train){}</code>
	 */
	private PartitioningAlgorithm mPartitioningAlgorithm;

	/**
	 * Voting algorithm.
	 */
	private VotingAlgorithm mVotingAlgorithm;

	/**
	 * Train Set.
	 */
	private Instances mTrainSet;

	/**
	 * Solution Set.
	 */
	private Instances mSolutionSet;

	/**
	 * Array that retains which of the input instances must be stored in the
	 * Solution Set.
	 */
	private Vector<Integer> mOutputDatasetIndex;

	/**
	 * Number of votes received by each instance.
	 */
	private int[] mNumOfVotes;

	/**
	 * Number of rounds.
	 */
	private int mNumOfRounds;

	/**
	 * Number of rounds still to do.
	 */
	private int mNumOfRoundsToDo;

	public DemocraticInstanceSelection(Instances trainSet,
			PartitioningAlgorithm partitioningAlg, Algorithm isAlg,
			VotingAlgorithm votingAlg, int numOfRounds) {
		mISAlgorithm = isAlg;
		mPartitioningAlgorithm = partitioningAlg;
		mVotingAlgorithm = votingAlg;
		mNumOfRounds = numOfRounds;

		init(trainSet);
	}

	public void reset(Instances trainSet) {
		init(trainSet);
		mPartitioningAlgorithm.reset(trainSet);
	}

	/**
	 * Initialize this instance.
	 * 
	 * @param trainSet Input Dataset.
	 */
	private void init(Instances trainSet) {
		mTrainSet = trainSet;
		mSolutionSet = null;
		// Every instance starts with one vote per round. Each time a subset run keeps it, one vote
		// is taken away, so the final count equals rounds minus times kept. For example, 10 rounds
		// with 3 keeps leave 7.
		mNumOfVotes = new int[trainSet.numInstances()];
		for (int i = 0; i < mNumOfVotes.length; i++) {
			mNumOfVotes[i] = mNumOfRounds;
		}
		mNumOfRoundsToDo = mNumOfRounds;
	}

	/*
	 * =================================GETTERS==================== 
	 */
	public Instances getTrainSet() {
		return mTrainSet;
	}

	public Instances getSolutionSet() {
		return mSolutionSet;
	}

	public Vector<Integer> getOutputDatasetIndex() {
		return mOutputDatasetIndex;
	}

	public int[] getNumOfVotes() {
		return mNumOfVotes;
	}

	public Algorithm getISAlgorithm() {
		return mISAlgorithm;
	}

	public PartitioningAlgorithm getPartitioningAlgorithm() {
		return mPartitioningAlgorithm;
	}

	public VotingAlgorithm getVotingAlgorithm() {
		return mVotingAlgorithm;
	}

	/**
	 * Performs a step of the Democratic Instance Selection algorithm. One round
	 * of instance selection is done for each subset generated from the
	 * current step. They generate votes for each of the instances in the
	 * input dataset, but they do not update the solution set. 
	 * 
	 * @return True if some other rounds have to be done, false otherwise.
	 * @throws Exception 
	 */
	public boolean nextRound() throws Exception {
		int k = 0;
		Instances[] subsets = mPartitioningAlgorithm.getNextOutputDatasets();
		for (Instances subset : subsets) {
			//Retrieving the original IDs for all instances in this subset.
			//They will be used to map the results from the Instance Selection
			//Algorithm to the input dataset.
			int[] indexVector = new int[subset.numInstances()];
			for (int i = 0; i < subset.numInstances(); i++) {
				// k runs across all subsets without resetting. This relies on the partitioning
				// index array listing instances subset by subset, in the same order as the
				// returned subsets.
				indexVector[i] = (int)mPartitioningAlgorithm.
						getOutputDatasetIndex()[k];
				k++;
			}
			// Passing the original indices makes the selection algorithm report train-set
			// positions, so the votes below address mNumOfVotes directly.
			mISAlgorithm.reset(subset, indexVector);
			mISAlgorithm.allSteps();
			for (int j = 0; j < mISAlgorithm.getOutputDatasetIndex().size(); j++) {
				// Decrements the vote count of each instance the selection algorithm kept in this
				// subset.
				mNumOfVotes[mISAlgorithm.getOutputDatasetIndex().elementAt(j)]--;
			}
		}

		// A round ends only after every subset of this partition has voted.
		mNumOfRoundsToDo--;
		if (mNumOfRoundsToDo == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Does all the rounds. Reset must have already been done.
	 */
	public void allRounds() throws Exception{
		while (nextRound()) ;
	}

	/**
	 * When all the rounds are concluded, the final analysis must
	 * be done to find which elements are in the Solution Set.
	 * This step can be performed only after a call of {@link #allRounds()} or
	 * a series of calls of {@link #nextRound()}.
	 */
	public void votesAnalyzed() throws Exception {
		// Must run after the rounds have finished. Until then mSolutionSet is null, and the output
		// index is unset or left over from an earlier run.
		mVotingAlgorithm.reset(mTrainSet, mNumOfVotes);
		mSolutionSet = mVotingAlgorithm.getSelectedInstances();
		mOutputDatasetIndex = mVotingAlgorithm.getIndexSelectedInstances();
	}
}
