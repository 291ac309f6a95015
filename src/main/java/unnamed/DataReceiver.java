package unnamed;

// Interface for classes that receive raw data and process it
public interface DataReceiver {

	// Pre: 	data - the raw data to process
	// Post:	the data has been processed
	public void receive(byte[] data) throws Exception;

}
