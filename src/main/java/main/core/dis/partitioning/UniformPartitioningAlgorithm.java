package main.core.dis.partitioning;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Esta clase particiona el conjunto de datos aleatoriamente, con la condicion de tener el mismo
 * número de instancias en todos los bins y una variacion suave entre particiones, una vez calculadas
 * las particiones uniformes se intercambia en cada bin un número de instancias igual a su tamaño 
 * entre percSubst con bins elegidos aleatoriamente.
 */
public class UniformPartitioningAlgorithm extends PartitioningAlgorithm implements Serializable {

    /**
	 * ID version de la clase.
	 */
	private static final long serialVersionUID = -7830831149525534598L;
	
	/**
	 * Valor que determina el número de instancias a intercambiar entre bins.
	 */
	private double mPercRelocating;
    /**
     * Objeto que nos permite generar numeros aleatorios. Se usa para barajar las instancias y para
     * elegir los bins y las posiciones de las instancias que se intercambian.
     */
    private Random mRandom;
    
    /**
     * Constructor de la clase.
     * @param trainSet Conjunto de entrenamiento de datos.
     * @param numOfBins Número de bins en los que se desea partitionar el conjunto de entrenamiento.
     * @param percSubst Valor que determina el número de instancias a intercambiar entre bins.
     * @throws IllegalArgumentException El número de bins y/o vars es demasiado grande o muy pequeño.
     */
    public UniformPartitioningAlgorithm(final Instances trainSet,
    		                          final int numOfBins,
    		                          final double percSubst) throws IllegalArgumentException {

        super(trainSet, numOfBins);
        // The check rejects values below 1, so the open lower bound in the message is in practice
        // 1.
        if (percSubst < 1 || percSubst > 100)	    	
        	throw new IllegalArgumentException("El porcentaje debe estar en el intervalo (0, 100].");
                
        mPercRelocating = percSubst;
        mRandom = new Random(new Date().getTime());
        Vector<Instance> allInstances = new Vector<Instance>(mTrainSet.numInstances());
        for (int i = 0; i < mTrainSet.numInstances(); i++) {
            allInstances.add(mTrainSet.instance(i));
            // This fills mOutputDatasetIndex with 0..n-1 so the shuffle can record where each
            // instance came from.
            mOutputDatasetIndex[i] = i;
        }
        // Instances and indexes are swapped together, so position k of the split refers to
        // original instance indexes[k].
        shuffle(allInstances, mOutputDatasetIndex);
        this.splitDataset(allInstances);
    }

    /**
     * Calcula una nueva division del conjunto de entrenamiento intercambiando, para cada bin, 
     * instancias en posiciones aleatorias con las de otro bin elegido aleatoriamente.
     */
    @Override
    public void calcNextDatasets() {

    	// Número de intercambios por bin (al menos uno).
        int instReplace = (int)Math.floor(mOutputDataset[0].size() / mPercRelocating);
        if (instReplace < 1) instReplace = 1;
        // Los bins ocupan tramos consecutivos de mOutputDatasetIndex de este tamaño.
        int binSize = mOutputDataset[0].size();

        for (int i = 0; i < instReplace; i++) {
            for (int j = 0; j < mOutputDataset.length; j++) {
            	
            	// Generamos las posiciones aleatoriamente.
                int rPosO = mRandom.nextInt(mOutputDataset[j].size());
                int rBin = mRandom.nextInt(mNumOfBins);
                // With a single bin, the instance is swapped within its own bin; otherwise the
                // other bin is always different from j.
                if (mNumOfBins > 1) while (rBin == j) rBin = mRandom.nextInt(mNumOfBins);                
                int rPosD = mRandom.nextInt(mOutputDataset[rBin].size());                
                
                // Permutamos los índices y las instancias.
                int indexO = j * binSize + rPosO;
                int indexD = rBin * binSize + rPosD;
                // The index swap mirrors the instance swap below, keeping mOutputDatasetIndex
                // aligned with bin contents.
                double t = mOutputDatasetIndex[indexD];
                mOutputDatasetIndex[indexD] = mOutputDatasetIndex[indexO];
                mOutputDatasetIndex[indexO] = t;
                Instance tmp = mOutputDataset[rBin].get(rPosD);
                mOutputDataset[rBin].set(rPosD, mOutputDataset[j].get(rPosO));
                mOutputDataset[j].set(rPosO, tmp);
            }
        }
    }
    
    /**
     * Realiza una permutación aleatoria, un shuffle, de las instancias que se pasan como parámetro.
     * @param vInstances Vector de instancias de Weka que se desean barajar, mezclar.
     * @param indexes Vector con los indices de las instancias. De esta forma podremos rastrear el 
     * cambio queobserva la nueva secuencia de instancias con respecto al conjunto de entrenamiento 
     * original. Hay que tener en cuenta que es importante mantener la misma permutación en 
     * ambos vectores ya que sino los datos no estarán correctamente relacionados. Estos índices son 
     * incializados a sus valores por defecto en el conjunto de entretamiento, 0, ..., n-1, donde n 
     * es el número de instancias del mismo. Se pasan por parámetro en lugar de tener un atributo para ellos.
     */
    private void shuffle(final Vector<Instance> vInstances, double[] indexes) {
    	
    	int r;
    	for (int i = 0; i < indexes.length; i++) {
    		
            // Obtenemos una posición aleatoria a la que intercambiar la actual.
            r = mRandom.nextInt(indexes.length);        
            // Permutamos los índices y las instancias.
            double t = indexes[i];
            indexes[i] = indexes[r];
            indexes[r] = t;
            Instance tmp = vInstances.elementAt(i);
            vInstances.set(i, vInstances.elementAt(r));
            vInstances.set(r, tmp);
        }
    }
}
