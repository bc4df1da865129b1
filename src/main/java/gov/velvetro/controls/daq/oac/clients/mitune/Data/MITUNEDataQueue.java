/*
 * Buffers device readings per sample event in a map ordered by MITUNEEvent.compareTo, so keys run
 * from the earliest date to the latest. Producers write one device value at a time through the add
 * or offer methods. Consumers take events whose input, validation and output arrays all exist
 * through pollData, pullData or the snapshot iterator. Every access to the map goes through one
 * ReentrantLock, and because it is reentrant the public methods can call each other while holding
 * it.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class MITUNEDataQueue {
	private static final int TYPE_INPUT = 0;
	private static final int TYPE_VALIDATION = 1;
	private static final int TYPE_OUTPUT = 2;
	
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Each value holds three arrays indexed by TYPE_INPUT, TYPE_VALIDATION and TYPE_OUTPUT; a slot
	 * stays null until the first value of that type arrives for the event.
	 */
	private TreeMap<MITUNEEvent,double[][]> data = new TreeMap<MITUNEEvent,double[][]>();
	private int maximumDataQueueSize;
	
	private MITUNEControlSetup setup;
	private int inputSize;
	private int validationSize;
	private int OutputSize;
	
	public MITUNEDataQueue(MITUNEControlSetup setup, int maximumDataQueueSize) {
		this.setup = setup;
		this.maximumDataQueueSize = maximumDataQueueSize;
		// Sizes are read once here, so later changes to the setup's masking do not resize the
		// arrays this queue allocates.
		inputSize = this.setup.getNonMaskedInputDevices().length;
		validationSize = this.setup.getNonMaskedValidationDevices().length;
		OutputSize = this.setup.getNonMaskedOutputDevices().length;
	}
	
	public void addInputData(int index,MITUNEEvent sampleEvent,double inputData) {
		addData(TYPE_INPUT,index,sampleEvent,inputData);
	}
	
	public void addValidationData(int index,MITUNEEvent sampleEvent,double validationData) {
		addData(TYPE_VALIDATION,index,sampleEvent,validationData);
	}
	
	public void addOutputData(int index,MITUNEEvent sampleEvent,double outputData) {
		addData(TYPE_OUTPUT,index,sampleEvent,outputData);
	}
	
	private void addData(int type,int index,MITUNEEvent sampleEvent,double dataSample) {
		try {
			lock.lock();
			
			double[][] data;
			// If the map is too large we need to get rid of old data
			if(this.data.size() >= maximumDataQueueSize && this.data.get(sampleEvent) == null) {
				// Eviction only happens for an event not yet present, and map lookups go through
				// compareTo, so an event within the equality window of a stored one counts as
				// present. Example: with a maximum of 3 and three events stored, a fourth event
				// drops the earliest-dated one. With a maximum of 0 and an empty map, firstKey
				// throws NoSuchElementException.
				this.data.remove(this.data.firstKey());
			}
			if((data = this.data.get(sampleEvent)) == null)
				data = new double[3][];
			
			// Initialize storage if needed.
			if(data[type] == null) {
				switch(type) {
				case TYPE_INPUT:
					data[TYPE_INPUT] = new double[inputSize];
				break;
				case TYPE_VALIDATION:
					data[TYPE_VALIDATION] = new double[validationSize];
				break;
				case TYPE_OUTPUT:
					data[TYPE_OUTPUT] = new double[OutputSize];
				break;
				}
			}
			
			// index must be below the non-masked device count for the type, otherwise
			// ArrayIndexOutOfBoundsException; entries never written stay at 0.0.
			data[type][index] = dataSample;
			this.data.put(sampleEvent,data);
		} finally {
			lock.unlock();
		}
	}
	
	public void offerInputData(int index,MITUNEEvent sampleEvent,double inputData) {
		offerData(TYPE_INPUT,index,sampleEvent,inputData);
	}
	
	public void offerValidationData(int index,MITUNEEvent sampleEvent,double validationData) {
		offerData(TYPE_VALIDATION,index,sampleEvent,validationData);
	}
	
	public void offerOutputData(int index,MITUNEEvent sampleEvent,double outputData) {
		offerData(TYPE_OUTPUT,index,sampleEvent,outputData);
	}
	
	private void offerData(int type,int index,MITUNEEvent sampleEvent,double dataSample) {
		try {
			lock.lock();
			// Same capacity test as addData, but instead of evicting the oldest event the call
			// throws and nothing is stored.
			if(data.size() >= maximumDataQueueSize && data.get(sampleEvent) == null)
				throw new IllegalStateException("Queue capacity exceeded.");
			addData(type,index,sampleEvent,dataSample);
		} finally {
			lock.unlock();
		}
	}
	
	public void clear() {
		try {
			lock.lock();
			this.data.clear();
		} finally {
			lock.unlock();
		}
	}
	
	public void removeData(MITUNEEvent sampleEvent) {
		try {
			lock.lock();
			data.remove(sampleEvent);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns the configured capacity, not the number of events currently held.
	 */
	public Integer getQueueSize() {
		return maximumDataQueueSize;
	}
	
	public MITUNEEvent[] getSampleEvents() {
		try {
			lock.lock();
			
			NavigableSet<MITUNEEvent> sampleEventSet = data.navigableKeySet();
			return sampleEventSet.toArray(new MITUNEEvent[sampleEventSet.size()]);
		} finally {
			lock.unlock();
		}
	}
	
	public MITUNEData pullData(MITUNEEvent sampleEvent) {
		try {
			lock.lock();
			// Poll and removal happen under one lock hold, so no other thread can change the entry
			// between the check and the removal.
			MITUNEData data = pollData(sampleEvent);
			if(data == null)
				return null;
			// only remove the data we actually returned.
			this.data.remove(data.getSampleEvent());
			return data;
		} finally {
			lock.unlock();
		}
	}
	
	public MITUNEData pollData(MITUNEEvent sampleEvent) {
		try {
			lock.lock();
			// Walks newest first and returns the first event equal to the argument whose three
			// arrays have all been allocated. An array counts as soon as any one index of its type
			// was written, so other indexes may still read 0.0. The stored arrays go to MITUNEData
			// and the map is left untouched.
			for(MITUNEEvent event:data.descendingKeySet()) {
				if(sampleEvent.equals(event)) {
					// Check what data we can return but don't modify the queue
					double[] inputData = data.get(event)[TYPE_INPUT];
					double[] validationData = data.get(event)[TYPE_VALIDATION];
					double[] outputData = data.get(event)[TYPE_OUTPUT];
					if(inputData != null && !Arrays.asList(new double[][]{inputData}).contains(null) &&
					   validationData != null && !Arrays.asList(new double[][]{validationData}).contains(null) &&
					   outputData != null && !Arrays.asList(new double[][]{outputData}).contains(null))
						return new MITUNEData(event,inputData,validationData,outputData);
				}
			}
			return null;
		} finally {
			lock.unlock();
		}
	}
	
	public MITUNEDataQueueIterator<MITUNEData> iterator() {
		return new MITUNEDataQueueIterator<MITUNEData>();
	}
	
	public MITUNEDataQueueIterator<MITUNEData> iterator(MITUNEEvent clockEvent) {
		return new MITUNEDataQueueIterator<MITUNEData>(clockEvent);
	}
	
	class MITUNEDataQueueIterator<T> implements Iterator {
		Iterator<MITUNEData> dataIterator;
		MITUNEData previousData;
		MITUNEData currentData;
		
		public MITUNEDataQueueIterator() {
			this(null);
		}
		
		public MITUNEDataQueueIterator(MITUNEEvent clockEvent) {
			TreeMap<MITUNEEvent,double[][]> sampleData;
			try {
				lock.lock();
				// Copies the map under the lock so the list is built without holding it; the copy
				// still shares the stored arrays.
				sampleData = new TreeMap<MITUNEEvent,double[][]>(data);
			} finally {
				lock.unlock();
			}
			ArrayList<MITUNEData> dataList = new ArrayList<MITUNEData>();
			
			for(MITUNEEvent event:sampleData.descendingKeySet()) {
				if(clockEvent != null && !clockEvent.equals(event))
					continue;
					
				// Check what data we can return but don't modify the queue
				double[] inputData = sampleData.get(event)[TYPE_INPUT];
				double[] validationData = sampleData.get(event)[TYPE_VALIDATION];
				double[] outputData = sampleData.get(event)[TYPE_OUTPUT];
				if(inputData != null && !Arrays.asList(new double[][]{inputData}).contains(null) &&
				   validationData != null && !Arrays.asList(new double[][]{validationData}).contains(null) &&
				   outputData != null && !Arrays.asList(new double[][]{outputData}).contains(null))
					dataList.add(new MITUNEData(event,inputData,validationData,outputData));
			}
			dataIterator = dataList.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return dataIterator.hasNext();
		}

		@Override
		public MITUNEData next() {
			if(!hasNext())
				return null;
			previousData = currentData;
			currentData = dataIterator.next();
			return currentData;
		}

		@Override
		public void remove() {
			// Removes the last returned event from the live queue, not from the snapshot; before
			// the first next call it does nothing.
			if(currentData != null)
				removeData(currentData.getSampleEvent());
		}
	}
}
