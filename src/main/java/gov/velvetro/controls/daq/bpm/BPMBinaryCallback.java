package gov.velvetro.controls.daq.bpm;

/**
 * BPMBinaryCallback: 客户端回调接口
 *
 */
public interface BPMBinaryCallback {
	
	/**
	 * 回调函数
	 * @param obj BPMDataObject
	 */
	public void update(BPMDataObject obj);

}
