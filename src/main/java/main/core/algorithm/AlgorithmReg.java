package main.core.algorithm;

import main.core.exception.NotEnoughInstancesException;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Algoritmo de Selección de Instancias para regresión
 * 
 * @see Algorithm
 * 
 */
public abstract class AlgorithmReg extends Algorithm {
	private static final long serialVersionUID = 3629084375898232180L;
	/**
	 * Indice de la clase en el conjunto de entrenamiento
	 */
	protected int mClassIndex;
	
	/**
	 * Constructor por defecto
	 */
	public AlgorithmReg(){
		super();
	}
	
	/**
	 * Constructor
	 * @param train Conjunto de aprendizaje
	 */
	public AlgorithmReg(Instances train) throws NotEnoughInstancesException {
		super(train);
		mClassIndex=train.classIndex();
	}

	public AlgorithmReg(Instances train, int[] inputDatasetIndex) throws NotEnoughInstancesException {
		super(train, inputDatasetIndex);
		mClassIndex = train.classIndex();
	}
	
	/**
	 * Retorna un theta: la desviación estándar de la clase multiplicada por alpha
	 * @param subset Conjunto de instancias de entrada
	 * @param alpha Valor de alpha
	 * @return Distancia theta
	 */
	protected double getTheta(Instances subset, double alpha) {
		// The class index comes from the first instance, so an empty subset fails here rather than
		// returning 0.
		return getTheta(subset,alpha,subset.firstInstance().classIndex());
	}
	protected double getTheta(Instances subset, double alpha, int classIndex) {
		double sigma=0, mean=0;
		// A non-numeric class has no spread, so theta is 0.
		if (!subset.attribute(classIndex).isNumeric())
			return 0;
		// Calcular la media
		for (int i=0; i<subset.numInstances(); i++) 
			mean += subset.instance(i).value(classIndex);
		mean/=subset.numInstances();
		// Calcular la desv estándar
		for (int i=0; i<subset.numInstances(); i++) 
			sigma += Math.pow(subset.instance(i).value(classIndex)-mean,2);
		// This is the population deviation, dividing by n rather than n-1. For example, class
		// values 1 and 3 give mean 2 and sigma 1, so alpha 0.5 gives theta 0.5.
		sigma = Math.sqrt(sigma/subset.numInstances());
		return sigma*alpha;
	}
	
	public double classValueOf(Instance inst) {
		return inst.value(this.mClassIndex);
	}
}
