/*
 * Models one state-machine action: a set of conditions plus a list of outputs that all run when
 * the conditions pass for a given id. The action round-trips through a flat double array laid out
 * as id, output count, the conditions block, then each output's block in order. expand reads that
 * layout from an offset and returns the offset after it, compress writes it back, and getLength
 * must agree with both. The conditions object is always built with index -actionIndex - 1, so
 * action 0 uses -1.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;

public class FsmAction implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * id, actionIndex and name are transient, so only the output count, conditions and outputs are
	 * serialized.
	 */
	private transient int id = 0;
	
	private transient int actionIndex = 0;
	
	private transient String name = null;
	
	private int nOutputs = 0;

	private FsmMultipleConditions multipleConditions = null;
	
	private FsmOutput[] output = null;
	
	public FsmAction() {
	}
	
	public FsmAction(int actionIndex) {
		this.actionIndex = actionIndex;
		// Display names count from one: index 0 becomes "Action 1".
		this.name = new String("Action " + (actionIndex + 1));
	}
	
	public int expand(double[] values, int nItem, FsmDataBaseHandler fsmDataBaseHandler) {
		// Counts stored as doubles are truncated to int; starting at offset 5, values[5] is the id
		// and values[6] the output count.
		this.id = (int) values[nItem++];
		this.nOutputs = (int) values[nItem++];
		this.multipleConditions = new FsmMultipleConditions(-this.actionIndex - 1);
		nItem = this.multipleConditions.expand(values, nItem, fsmDataBaseHandler);  
		this.output = new FsmOutput[this.nOutputs];
		for (int i = 0; i < this.nOutputs; ++i) {
			this.output[i] = new FsmOutput(i);
			nItem = this.output[i].expand(values, nItem);
		}
		return nItem;
	}
	
	public double[] compress() {
		int 					nItem = 0;
		double[] 			values = new double[getLength()];
		values[nItem++] = (double) this.id;
		values[nItem++] = (double) this.nOutputs;
		double[]				mValues = this.multipleConditions.compress();
		for (int i = 0; i < mValues.length; ++i)
			values[nItem++] = mValues[i];
		for (int i = 0; i < this.nOutputs; ++i) {
			double[]			oValues = this.output[i].compress();
			for (int j = 0; j < oValues.length; ++j)
				values[nItem++] = oValues[j];
		}
		return values;
	}

	public int getLength() {
		int	length = 2 + this.multipleConditions.getLength();
		for (int i = 0; i < this.nOutputs; ++i) {
			length += this.output[i].getLength();
		}
		return length;
	}

	public String getName() { return this.name; };

	public void setName(String name) { this.name = name; };

	public int getNoutputs() { return this.nOutputs; };
	
	public FsmMultipleConditions getMultipleConditions() { return this.multipleConditions; };
	
	/**
	 * The index wraps around: with two outputs, id 3 returns output 1.
	 */
	public FsmOutput getOutput(int id) { return this.output[id % this.nOutputs]; };
	
	public int getIndex() { return this.actionIndex; };
	
	public void setIndex(int actionIndex) { this.actionIndex = actionIndex; };
	
	public String toString() { return name; }

	public void execute(int id) {
		if (this.multipleConditions.execute(id)) {
			for (int i = 0; i < this.nOutputs; ++i)
				this.output[i].execute();
		}
	}
	
	
	/**
	 * Starts with fresh conditions and a single initialized output.
	 */
	public void init() {
		this.multipleConditions = new FsmMultipleConditions(-this.actionIndex - 1); 
		this.multipleConditions.init();
		addOutputs(1);
	}

	
	public void delete() {
		if (this.multipleConditions != null) {
			this.multipleConditions.delete();
		}
		this.multipleConditions = null;
		deleteOutputs(null);
	}

	
	public void copy(FsmAction source) {
		// Clearing first releases the current conditions and outputs before the source's parts are
		// copied into new ones.
		delete();
		this.multipleConditions = new FsmMultipleConditions(-this.actionIndex - 1); 
		this.multipleConditions.copy(source.getMultipleConditions());
		this.nOutputs = source.getNoutputs();
		this.output = new FsmOutput[this.nOutputs];
		for (int i = 0; i < this.nOutputs; ++i) {
			this.output[i] = new FsmOutput(i);
			this.output[i].copy(source.getOutput(i));
		}
	}

	
	/**
	 * Non-positive counts are ignored; existing outputs are kept and new ones are numbered from
	 * the old count, so adding one to two outputs creates output 2.
	 */
	public void addOutputs(int nOutputs) {
		if (nOutputs > 0) {
			FsmOutput[] copyOutput = new FsmOutput[this.nOutputs + nOutputs];
			for (int i = 0; i < this.nOutputs + nOutputs; ++i) {
				if (i < this.nOutputs) {
					copyOutput[i] = this.output[i];
				}
				else {
					copyOutput[i] = new FsmOutput(i);
					copyOutput[i].init();
				}
			}
			this.nOutputs += nOutputs;
			this.output = copyOutput;
		}
	}

	public void deleteOutputs(int[] index) {
		int	j = 0;
		// A null index list deletes every output
		if (index == null) {
			index = new int[this.nOutputs];
			for (j = 0; j < this.nOutputs; ++j)
				index[j] = j;
		}
		// Indices wrap modulo the output count.
		for (j = 0; index != null && j < index.length; ++j) {
			int k = index[j] % this.nOutputs;
			this.output[k].delete();
			this.output[k] = null;
		}
		int nO = 0;
		for (j = 0; j < this.nOutputs; ++j)
			nO += this.output[j] != null ? 1 : 0;
		// Survivors are compacted and renumbered in order: deleting index 1 of outputs 0, 1, 2
		// makes the old output 2 index 1.
		FsmOutput[] copyOutput = new FsmOutput[nO];
		nO = 0;
		for (j = 0; j < this.nOutputs; ++j)
			if (this.output[j] != null) {
				this.output[j].setIndex(nO);
				copyOutput[nO++] = this.output[j];
			}
		this.nOutputs = nO;
		this.output = copyOutput;
	}
}
