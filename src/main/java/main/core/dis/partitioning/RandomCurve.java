package main.core.dis.partitioning;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;

/**
 * Esta clase calcula una secuencia de vectores aleatorios N-dimensionales
 * a partir de un vector inicial dado.
 */
public class RandomCurve implements Serializable {

	/**
	 * Serial ID del objeto "PToro Aleatorio".
	 */
	private static final long serialVersionUID = 2573109242222141659L;

	/**
	 * Dimensión del toro.
	 */
    private int mDimension;
    /**
     * Valor en el intervalo [0, 90] que indica la variabilidad del angulo permitida.
     */
    private double mStepSize;
    /**
     * Vector de ángulos sobre el que se calculará el nuevo vector aleatorio.
     */
    private double[] mAlpha;
    /**
     * Vector de ángulos antiguo de forma que mAlpha se calcula como combinación lineal de éste y mNext.
     */
    private double[] mLast;
    /**
     * Vector de ángulos nuevo de forma que mAlpha se calcula como combinación lineal de éste y mLast.
     */
    private double[] mNext;
    /**
     * Vector inicial N-dimensional, normalizado, sobre el cual se calcularán los nuevos vectores, sus proyecciones, ...
     */
    private double[] mInitialVector;
    /**
     * Valor entre 0 y 1 que indica cuanto de cerca se encuentra mAlpha de mLast.
     */
    private double mT;
    /**
     * Valor entre 0 y 1 que indica cuanto se avanza en cada paso. En concreto, valor de t en cada paso
     * es t = t_paso_anterior - mStep.
     */
    private double mStep;
    /**
     * Entero que indica el número de pasos a partir de cada vector mNext hasta que se obtiene un
     * nuevo mNext, esto es, el número de mAlpha calculados desde la última vez que mLast se cambió por
     * mNext.
     */
    private int mNumOfSteps;
    /**
     * Entero que indica el número de pasos (mAlpha distintos) generados desde la última vez que
     * se calculó mNext.    
     */
    private int mTourSteps;
    /**
     * Generador de números aleatorios necesario para la creación de vectores de ángulos aleatorios.
     */
    private Random mRandom;

    /**
     * Constructor de la clase.
     * @param dim Dimensión del toro (dimensión de los vectores a generar).
     * @param stepSize Valor en el intervalo [0, 90] que indica el grado de aleatoriedad permitido en 
     * la secuencia de vectores generados.
     * @throws IllegalArgumentException Lanza esta excepción si el valor de "variabilidad del angulo" 
     * no está en el rango correspondiente o si la dimensión es muy baja.
     */
    public RandomCurve(final int dim,
    		           final double stepSize) throws IllegalArgumentException {

        if (stepSize < 0 || stepSize > 90) {
        	
            throw new IllegalArgumentException("La variabilidad del ángulo debe estar en [0, 90]");
        } else if (dim < 1) {
        	
            throw new IllegalArgumentException("La dimensión del pToro debe ser mayor o igual a 1");
        }

        // Inicializacion de atributos.
        mRandom = new Random(new Date().getTime());
        mDimension = dim;
        mStepSize = stepSize;
        // There is one angle for each pair of axes, d(d-1)/2; for d = 1 the arrays are empty and
        // every rotation is the identity.
        mAlpha = new double[dim * (dim - 1) / 2];
        mLast = new double[dim * (dim - 1) / 2];
        mNext = new double[dim * (dim - 1) / 2];
        this.zeroes(mLast);
        // Repeating until mNumOfSteps is nonzero prevents mStep = 1/0 in calcNewNext; with no
        // angles it stays 0, and one call is enough.
        do
        	this.calcNewNext();
        while (mNumOfSteps == 0 && mAlpha.length > 0);    // Calculamos el primer vector mNext.
        mInitialVector = new double[dim];
        this.zeroes(mInitialVector);
        // The unit vector on the first axis is only the default; setInitialVector overwrites it.
        mInitialVector[0] = 1.0;
    }

    
    /**
     * Este metodo calcula el vector siguiente de ángulos. Para ello obtiene un vector aleatorio 
     * de ángulos y calcula la distancia entre éste y el último ángulo obtenido, mLast. Esta 
     * distancia es a su vez usada para el calculo del número de pasos que deberemos dar antes de 
     * calcular un nuevo vector aleatorio (mNext), el cual viene dado por la expresión:
     * pasos = (0.5 + (360 * norma(nuevoAngulo - viejoAngulo)) / (2 * PI * incremento)).
     */
    protected void calcNewNext() {

    	// dimensión del espacio de ángulos.
    	int p = mDimension * (mDimension - 1) / 2;
        // + 0.5 para redondear el número de pasos.
        double[] aux = new double[p];
        this.randomVectorOfAngles(mNext);
        for (int i = 0; i < p; i++) {
        	aux[i] = mNext[i] - mLast[i];
        }
        // The 0.5 rounds to the nearest step count. With a distance of 2π and mStepSize 10, this
        // gives 0.5 + 360·2π/(2π·10) = 36.5, which truncates to 36 steps. With mStepSize 0 the
        // value is infinite, and the cast clamps it to Integer.MAX_VALUE.
        mNumOfSteps = (int)(0.5 + (360.0 * getNorma(aux) / (2.0 * Math.PI * mStepSize)));
        // t falls from 1 to 0 over mNumOfSteps steps, moving the interpolation from mLast to
        // mNext.
        mStep = 1.0 / mNumOfSteps;
        mTourSteps = 0;
        mT = 1.0;    // El estado actual es el anterior al primer paso, así que t es 1.
    }

    /**
     * Asigna 0 a todas las posiciones del vector ori.
     * @param ori Vector que se desea inicializar.
     */
    private void zeroes(double[] ori) {
        for (int i = 0; i < ori.length; i++) ori[i] = 0;
    }

    /**
     * Genera en el vector ori un vector aleatorio de ángulos, esto es, de números en [0, 2PI].
     * @param ori Vector en el que se almacena el vector aleatorio de ángulos.
     */
    protected void randomVectorOfAngles(double[] ori) {

        // nextDouble is in [0, 1), so each angle is in [0, 2π).
        for (int i = 0; i < ori.length; i++) ori[i] = mRandom.nextDouble() * 2.0 * Math.PI;
    }

    /**
     * Actualiza el vector inicial sobre el que se realizaran las transformaciones para generar la secuencia
     * de vectores, almacenando una copia normalizada del mismo.
     * @param ori Vector que se almacenará como vector inicial.
     */
   public void setInitialVector(double[] ori) {

        // The caller's array is copied and not kept, so later changes to it do not affect the
        // curve; its length must be at least mDimension.
        this.copyVectors(ori, mInitialVector);
        this.normalize(mInitialVector);
    }

    /**
     * Copia los elementos de un vector en otro.
     * @param ori Vector origen del que se realizará una copia.
     * @param dest Vector destino que contendrá los elementos actuales de ori.
     */
    private void copyVectors(double[] ori, double[] dest) {

        for (int i = 0; i < dest.length; i++) dest[i] = ori[i];
    }

    /**
     * Normaliza un vector dado.
     * @param ori Vector que se desea normalizar, el cual será modificado.
     */
    private void normalize(double[] ori) {

        double norma = getNorma(ori);
        // A zero vector has norm 0, and the division then fills it with NaN.
        for (int i = 0; i < ori.length; i++) ori[i] /= norma;
    }

    /**
     * Obtiene la norma de un vector.
     * @param vector Vector a calcular la norma.
     * @return La norma del vector calculada.
     */
    private double getNorma(double[] vector) {

        double norma = 0;
        for (int i = 0; i < vector.length; i++) norma += vector[i] * vector[i];
        return Math.sqrt(norma);
    }

    /**
     * Calcula el siguiente vector aleatorio de la secuencia.
     * @return Un nuevo vector del espacio vectorial para utilizar en la proyección de un conjunto de datos.
     */
    public double[] getNextVector() {

        double[] vector = new double[mDimension];

        // mAlpha is advanced before use, so the first vector returned already uses the first
        // interpolation step, at t = 1.
        nextAlpha();
        // The rotation always starts from the initial vector, so the output depends only on the
        // current angles and keeps the initial vector's unit length.
        copyVectors(mInitialVector, vector);
        applyRotation(vector);

        return vector;
    }

    /**
     * Calcula el siguiente vector de ángulos. El nuevo vector será una combinación lineal de mNext y mLast, por lo 
     * que en cada paso se combinan sendos vectores. El nuevo vector se almacenará en mAlpha.
     */
    private void nextAlpha() {

        int p = mDimension * (mDimension - 1) / 2;
        for (int i = 0; i < p; i++) {
        	// Angles are blended linearly, without wrapping around 2π.
        	mAlpha[i] = mT * mLast[i] + (1.0 - mT) * mNext[i];
        }

        ++mTourSteps;

        if (mTourSteps == mNumOfSteps) {

        	// Sustituimos mLast por el mNext para poder crear un nuevo mNext.
        	copyVectors(mNext, mLast);
        	do {
        	
        		this.calcNewNext();
        	} while (mNumOfSteps == 0);
        } else {
        	
        	// En este caso se realiza un paso dado, asi que avanzamos.
        	mT -= mStep;
        }
    }

    /**
     * Aplica al vector las rotaciones planas definidas por los ángulos contenidos en el vector mAlpha,
     * una por cada par de ejes. El resultado será sobreescrito en el vector.
     * @param vector Vector a rotar, que se sobreescribe con el resultado.
     */
    private void applyRotation(double[] vector) {

        int angleIndex = 0;
        double theta, newVecI, newVecJ;

        for(int ei = 0; ei < mDimension; ei++) {

            for(int ej = ei+1; ej < mDimension; ej++, angleIndex++) {

                // angleIndex enumerates the pairs (ei, ej) with ei < ej in order, which matches
                // the d(d-1)/2 layout of mAlpha.
                theta = mAlpha[angleIndex];
                newVecI = (vector[ei] * Math.cos(theta) + vector[ej] * Math.sin(theta));
                newVecJ = (-vector[ei] * Math.sin(theta) + vector[ej] * Math.cos(theta));
                // Both new coordinates are computed before either is written, so the second
                // formula uses the unrotated vector[ei].
                vector[ei] = newVecI;
                vector[ej] = newVecJ;
            }
        }
    }

    /**
     * Calcula un vector aleatorio para inicializar el algoritmo.
     * @param dim Dimensión del vector a generar.
     * @return Vector N-dimensional con componentes aleatorias.
     */
    public static double[] getRandomVector(final int dim) throws IllegalArgumentException {

        // A clock-seeded generator created at nearly the same millisecond as another one can
        // produce the same sequence.
        Random rnd = new Random(new Date().getTime());
        if (dim < 1) throw new IllegalArgumentException("La dimensión del vector debe ser mayor que 0");
        double[] vector = new double[dim];
        for (int i = 0; i < dim; i++) vector[i] = rnd.nextDouble();
        return vector;
    }
}
