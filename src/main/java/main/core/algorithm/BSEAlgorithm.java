/*
 * Runs a backward editing pass that keeps removing training instances while k-nearest-neighbour
 * accuracy does not drop. init copies the training set into the solution set, records the baseline
 * accuracy and picks the first removal candidate. Each step call deletes that candidate from both
 * the solution set and the output index list, then searches for the next one. The search and the
 * step share mCurrentInstance, mCurrInstancePos and mBestEval.
 */
package main.core.algorithm;

import java.io.Serializable;

import main.core.exception.NotEnoughInstancesException;
import main.core.util.Statistics;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Tipo de datos que implementa el algoritmo BSE<br/>
 * 
 * Basic Sequential Editing
 * 
 */
public class BSEAlgorithm extends Algorithm implements Serializable{
	private static final long serialVersionUID = -9004345817194144192L;
	/**
	 * Número de vecinos cercanos a tener en cuenta
	 */
	private int mNumOfNearestNeighbour;
	
	/**
	 * Mejor evaluación encontrada
	 */
	private double mBestEval;
	
	public BSEAlgorithm() {
		super();
		mNumOfNearestNeighbour = 3;
	}
	
	/**
	 * Constructor
	 * @param train Conjunto de aprendizaje
	 */
	public BSEAlgorithm(Instances train) throws NotEnoughInstancesException {
		super(train);
	}

	public BSEAlgorithm(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
	}
		
	
	/**
	 * @return the numOfNearestNeighbour
	 */
	public int getNumOfNearestNeighbour() {
		return mNumOfNearestNeighbour;
	}

	/**
	 * @param numOfNearestNeighbour the numOfNearestNeighbour to set
	 */
	public void setNumOfNearestNeighbour(int numOfNearestNeighbour) {
		if (numOfNearestNeighbour<1)
			throw new IllegalArgumentException("El número de vecinos cercanos debe ser mayor de 0.");
		mNumOfNearestNeighbour = numOfNearestNeighbour;
	}

	@Override
	public boolean step() throws Exception {
		if(mCurrentInstance==null) return false;
		// Removing the same position from both the solution set and the index list keeps them
		// aligned.
		mSolutionSet.delete(mCurrInstancePos);
		mOutputDatasetIndex.remove(mCurrInstancePos);
		// The pass ends when no removal keeps accuracy at the best value or the solution set is
		// empty.
		if(this.calcWorstO()==null || mSolutionSet.numInstances()==0) 
			return false;
		else
			return true;
				
	}
	
	@Override
	public void reset(Instances train) throws NotEnoughInstancesException {
		super.reset(train);
	}
	
	@Override
	public void reset(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException{
		super.reset(train, inputDatasetIndex);
		this.init();		
	}
	
	private void init() throws NotEnoughInstancesException{
		// An unset count (field default 0) falls back to three neighbours, as in the no-argument
		// constructor.
		if (mNumOfNearestNeighbour < 1) mNumOfNearestNeighbour = 3;
		mSolutionSet = new Instances(mTrainSet);
		for (Integer index : mInputDatasetIndex) {
			mOutputDatasetIndex.add(index);
		}
		try {
			// This baseline accuracy is the bar that calcWorstO requires every removal to reach.
			mBestEval = 1 - Statistics.getClassificationError(this.mTrainSet, this.mSolutionSet, this.mNumOfNearestNeighbour);
		} catch (Exception e) {
			e.printStackTrace();
			throw new NotEnoughInstancesException("Error al calcular el error de clasificación.");
		}
			
		mCurrentInstance= calcWorstO();
	}


	
	/**
	 * Calcula la peor instancia. 
	 * 
	 * @return la instancia cuya eliminación no empeora la mejor evaluación, o null si no hay ninguna
	 */
	private Instance calcWorstO(){
		Instance worstO = null;		
		int oPosition=0;
		double eval;
		for (int i=0; i<mSolutionSet.numInstances(); i++){
			Instances tempSolutionSet = new Instances(mSolutionSet);
			tempSolutionSet.delete(i);			
			try {
				eval = 1 - Statistics.getClassificationError(tempSolutionSet,this.mTrainSet, this.mNumOfNearestNeighbour);
			} catch (Exception e) {
				// A failed evaluation scores 0, so that instance only qualifies when the best
				// value is 0 or lower.
				eval = 0;
			}
			// Ties qualify and the bar rises as the loop runs: with best 0.8 and evaluations 0.8,
			// 0.9, 0.85, index 1 is chosen.
			if (eval >= mBestEval) {
				worstO=mSolutionSet.instance(i);
				oPosition = i;
				mBestEval = eval;
			}
		}
		if(worstO!=null){
			mCurrentInstance = worstO;
			mCurrInstancePos = oPosition;
		}
		return worstO;
	}
	
}
