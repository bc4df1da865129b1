/*
 * Reads an mbox-style mailbox into Message objects, then empties the file so the next call sees
 * only new mail. read scans the lines once. A "From " line closes the current message and starts
 * another, and "From:" and "Subject:" lines set the headers until the first empty line turns on
 * body mode. Body lines are then collected for buildText.
 */
package gov.velvetro.controls.daq.oac.clients.monitr.email;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MBox
{
    static
    class Message
    {
                     private String from = "";
                     private String subject = "";
                     private String text = "";
        private ArrayList<String> textLines = new ArrayList<>();

        boolean valid(){
            // In read this runs before buildText, so text is still empty here and a message counts
            // only if it has a sender or subject.
            return !from.isEmpty() || !subject.isEmpty() || text.length()>0;
        }

        String from(){
            return from;
        }

        String subject(){
            return subject;
        }

        String text(){
            return text;
        }

        private void buildText(){
            // Drops the first collected line, which is the empty line that opened the body, and
            // the last one. With lines "", "hi", "" the text is "hi" plus a line separator; with
            // two lines or fewer the text stays empty.
            if(textLines.size()>2){
                StringBuffer sb = new StringBuffer();
                int i;
                for(i=1 ; i<textLines.size()-1 ; i++) {
                    sb.append(textLines.get(i));
                    sb.append(System.lineSeparator());
                }
                text = sb.toString();
            }
        }

        private void addToText(String l){
            textLines.add(l);
        }
    }

    static
    String extractEmail(
        String l
    ){
        String[] rv = l.split(" |<|>");
        for(String s : rv){
            if(s.indexOf("@") == -1) continue;
            return s;
        }

        return "";
    }

    static
    Message[] read(
        String file
    ) throws FileNotFoundException, IOException {
        BufferedReader r = new BufferedReader(new FileReader(file),(1024*64));
        String l;
        boolean body = false;
        ArrayList<Message> ma = new ArrayList<>();
        Message msg = new Message();
        while((l=r.readLine()) != null){
            if(l.startsWith("From ")){
                if(msg.valid()){
                    msg.buildText();
                    ma.add(msg);
                }
                msg = new Message();
                body = false;
            }else if(!body && l.startsWith("From: ")){
                msg.from = extractEmail(l);
            }else if(!body && l.startsWith("Subject: ")){
                msg.subject = l.substring("Subject: ".length());
            }else if(l.isEmpty()){
                body = true;
            }
            if(body){
                msg.addToText(l);
            }
        }
        if(msg.valid()) {
            msg.buildText();
            ma.add(msg);
        }
        r.close();
        try{
            // Opening in append mode and truncating to zero empties the mailbox after reading; any
            // failure here is ignored.
            new FileOutputStream(file,true).getChannel().truncate(0).close();
        }catch(Exception e){}
        return ma.toArray(new Message[ma.size()]);
    }


    public static void main(String[] args) throws Exception
    {
        Message[] m = read("console.mbox");
        for(Message msg : m){
            System.out.println("From: '" + msg.from() + "'");
            System.out.println("Subject: '" + msg.subject() + "'");
            System.out.println("Message: " + msg.text());
        }
    }
}
