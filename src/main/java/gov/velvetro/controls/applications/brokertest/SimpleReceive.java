/*
 * Command-line receiver that binds a fresh server-named queue to a direct exchange with one
 * routing key and consumes with automatic acknowledgement. It prints every Nth message with the
 * running count and elapsed milliseconds, and runs until the process is killed.
 */
package gov.velvetro.controls.applications.brokertest;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

/**
 * Simple example which just shows how to receive messages
 */

public class SimpleReceive {

    public static void main(String[] argv) throws Exception 
    {
	
	String EXCHANGE_NAME = "topic_logs";
	String routingKey = "info";
	String queueName;
	String message = "Test Message";
	Channel channel;
	Connection conn;
	int count = 0;
	int statIntvl = 100;
	long jackStart;
	long jackStartTime;
	QueueingConsumer consumer;

	if (argv.length == 0)
	{
	    System.out.println(
		"Usage: java gov.velvetro.controls.brokertest.SimpleReceive broker [printinterval|" +
		statIntvl + "]");
	    System.exit(0);
	}

	String serverIP = argv[0];
	Address[] addrArr = Address.parseAddresses(serverIP);

	if (argv.length > 1)
	    statIntvl = Integer.valueOf(argv[1]);

	ConnectionFactory factory = new ConnectionFactory();
	factory.setVirtualHost("/");
	conn = factory.newConnection(addrArr);

	channel = conn.createChannel();

	channel.exchangeDeclare(EXCHANGE_NAME, "direct");
	// No-argument queueDeclare creates an exclusive, auto-delete, non-durable queue, so messages
	// published before the bind are not delivered to this receiver.
	queueName = channel.queueDeclare().getQueue();
	channel.queueBind(queueName, EXCHANGE_NAME, routingKey);
	
	System.out.println(" [*] Waiting for messages with binding " + routingKey 
	    + " broker: " + serverIP + ". To exit press CTRL+C");
	consumer = new QueueingConsumer(channel);
	channel.basicConsume(queueName, true, consumer);

	jackStart = jackStartTime = System.currentTimeMillis();

	while(true) 
	{
	    QueueingConsumer.Delivery delivery = consumer.nextDelivery();
	    // Timing starts when the second message arrives, since count is still 1 then; e.g. with
	    // interval 100 the first report covers messages 2 through 100.
	    if (count == 1)
		jackStartTime = System.currentTimeMillis();
	    message = new String(delivery.getBody());
	    String devName = delivery.getEnvelope().getRoutingKey();
	    count++;
	    if ((count % statIntvl) != 0)
		continue;
	    long timeSpent = (System.currentTimeMillis() - jackStartTime);
	    System.out.println(" [x] Received '" + devName + "':'" + message + "'");
	    System.out.println("Count: " + count + " time: " + timeSpent);
	}
    }
}
