/*
 * Loads one chapter and lays it out for the reader. It picks one of seven packed resource files
 * from the selected chapter number and reads the whole file into the reader's byte buffer. It then
 * finds that chapter's ";k" tag and walks the bytes up to the next tag, splitting them into
 * wrapped lines and pages. All results go into the arrays and flags of the shared ReaderMidlet:
 * chapterData, lineOffsets, lineTypes, lineMarks, anchorLines, paragraphStyle, pageStarts,
 * lineCount, pageCount, contentLoaded and loadAborted. run() calls findChapterOffset() first and
 * then uses the stream and error flag it left behind. cancel() sets a flag that run() checks
 * before each byte.
 */
package app.reader;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The loading screen and the worker are one object: run() does all the parsing, while paint() only
 * hands the display back to the reader once loading has finished or been cancelled.
 */
public class ChapterLoadCanvas extends Canvas implements Runnable,CommandListener {
    // Loads a chapter from the packed data files and splits it into lines and pages.
    public boolean cancelled=false;
    String loadingText=null;
    private ReaderMidlet m;
    public Display display;
    /**
     * anchor becomes the paragraph total read from the chapter header, and 286 is only its value
     * before that; anchor_interval is half of it and sets how many paragraphs pass between
     * progress repaints.
     */
    int sw=0,sh=0,chars_per_line,middle_line,side_margin,text_size,chap_count,anchor=286;
    int anchor_count=1;
    int anchor_interval=143;
    /**
     * Opened by findChapterOffset(); run() treats null as "resource not found" and closes it once
     * the file is in the buffer.
     */
    InputStream f=null;
    boolean load_error=false;
    /**
     * Used only as the anchor for getResourceAsStream; the paths it is given start with '/', so
     * they are absolute.
     */
    Class c=null;

    public ChapterLoadCanvas(ReaderMidlet m,Display display, int sw,int sh,int keypad_top) {
        this.m=m;
        c=this.getClass();
        this.display=display;
        this.sh=sh;
        this.sw=sw;
        // With sw=176 this gives 22; side_margin is then 176-44=132.
        this.chars_per_line=sw>>3;
        this.middle_line=sh>>1;
        this.side_margin=(sw-(chars_per_line<<1));
        this.text_size=10;
        // m.selected is 1-based, so chapter 1 reads chapterTitles[0].
        loadingText="Loading "+m.chapterTitles[m.selected-1];
        
        this.setCommandListener(this);
        
    }

    protected void paint(Graphics g) {
        try{
            
            // Nothing is drawn on this canvas; while a load is running, a paint call returns at
            // once, and afterwards it switches to the reader.
            if(!cancelled && !m.contentLoaded) return;
            
            m.repaint();
            display.setCurrent(m);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the byte index of the ";k" tag that starts the current chapter inside its data file,
     * -1 if the file holds too few tags, or 0 with load_error set if reading or the buffer fails.
     */
    public int findChapterOffset(){
        // Dropping the previous chapter's buffer before the new allocation lets the old array be
        // reclaimed before maxBytes more are requested.
        m.chapterData=null;f=null;m.chapterDataLength=0;
                int file_number=1;
                int chap_count=0;
                // Each file holds three chapters, and chap_count starts at the number of chapters
                // in earlier files. For example, selected=8 gives file 3 with chap_count=6, so the
                // second ";k" tag in 3.dat is wanted. Numbers above 21 fall through to file 1 with
                // a count of 0.
                if(m.selected<=3){
                    file_number=1;
                }else{
                    if(m.selected<=6){
                        chap_count=3;
                        file_number=2;
                    }else{
                        if(m.selected<=9){
                            chap_count=6;
                            file_number=3;
                        }else{
                            if(m.selected<=12){
                                chap_count=9;
                                file_number=4;
                            }else{
                                if(m.selected<=15){
                                    chap_count=12;
                                    file_number=5;
                                }else{
                                    if(m.selected<=18){
                                        chap_count=15;
                                        file_number=6;
                                    }else{
                                        if(m.selected<=21){
                                            chap_count=18;
                                            file_number=7;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                //we have to find the chapter tag we are looking for
                f=c.getResourceAsStream("/bin/"+file_number+".dat");
                int chapter_tag_location=0;
                try{
                    // The whole file is read into one buffer of maxBytes bytes; the tag offsets
                    // found here are indexes into that buffer.
                    m.chapterData=new byte[m.maxBytes];
                    m.chapterDataLength=m.readFully(m.chapterData, f);
                    // Each ";k" pair raises the count, and the check right after it stops on the
                    // tag that brings the count to selected; i is then the index of the ';'.
                    for(int i=0;i<m.chapterDataLength;i++){
                        //find the chapter
                        if( (m.chapterData[i]&0xFF)==';' && (m.chapterData[i+1]&0xFF)=='k'){
                            chap_count++;
                        }
                        if(chap_count==m.selected){
                            chapter_tag_location=i;
                            break;
                        }
                    }
                    if(chap_count!=m.selected) {
                        System.out.println( "Found chap_count: "+chap_count+ " needed: "+m.selected);
                        return -1;
                    }
                }catch(Throwable ex){
                    load_error=true;
                    ex.printStackTrace();
                }
        return chapter_tag_location;
    }
    public void run() {
        int chapter_tag_location=findChapterOffset();
        // load_error is only set inside findChapterOffset, so this check sees the result of this load.
        // The reader is made current first, so the alert comes after it and returns to it.
        if(load_error){
            // These three flags tell the reader that no chapter is loaded and reading has stopped.
            m.loadAborted=true;m.contentLoaded=false;m.reading=false;
            m.display.setCurrent(m);
            m.showAlert("Could not load chapter! Not enough memory", "Could not load chapter", ReaderMidlet.alertError);
            return;
        }
        
        
        boolean alt_font_used=false;
        try{
            m.lineCount=0;
            m.pageCount=1;
            m.lineTotal=0;
            int y=m.topMargin;//total distance down from top
            // Chapters 1 and 9 start their first line at y=2 rather than at topMargin.
            if(m.selected==1){
                y=2;
            }else{
                if(m.selected==9){
                    y=2;
                }
            }
            short last_char_written=0;
            int last_word_break_byte=0;
            boolean is_body=false;
            int body_start_location_in_byte=0;
            int page=1;
            // The usable line width in pixels, keeping one 'A' width in reserve; the '<a' and '<l'
            // tags later narrow it for the alternate font.
            int line_width_max =sw-m.textMargin-m.fontWidths['A'];
            char[] char_line_data;
            short[] short_line_data;
            int index;//pointer in char_line_data
            int words_this_row;//for blocking widows (word broken between two rows)
            try{
                // The array is sized by pixel width, not character count, so it holds one row as
                // long as every stored glyph is at least one pixel wide.
                char_line_data=new char[line_width_max+1];
                short_line_data=new short[150];
                index=0;
                words_this_row=0;
            }catch(Exception ex){
                m.showAlert("Could not load chapter! Not enough memory.", "Out of memory", ReaderMidlet.alertError);
                m.repaint();
                display.setCurrent(m);
                return;
            }
            
            // Paragraph numbers index anchorLines and paragraphStyle, so only the first 300
            // entries are cleared for a new chapter.
            for(int i=0;i<300;i++) {
                m.anchorLines[i]=0;
                m.paragraphStyle[i]=0;
            }
            for(int i=0;i<m.lineTypes.length;i++) {
                m.lineTypes[i]=0;
                m.lineMarks[i]=0;
            }
            
            boolean header_read=false;
            int line_number=0;
            int line_height=m.lineHeight;
            
            try{
                // A missing resource or a failed tag search ends the load here. cancelled is set
                // so paint() hands the display back to the reader.
                if(f==null || chapter_tag_location==-1 ){
                    m.lineCount= 0;
                    m.loadAborted=true;m.contentLoaded=false;m.reading=false;
                    m.showAlert("!!Topic not found", "Topic could not be loaded", ReaderMidlet.alertError);
                    cancelled=true;
                    m.repaint();
                    
                    return;
                }
            }catch(Exception ex){
                ex.printStackTrace();
                return;
            }finally{
                if(f!=null){
                    try{
                        f.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        return;
                    }
                }
            }
            
            // The first line of a paragraph starts one space width in, and every new line resets x
            // the same way.
            int x=m.fontWidths[' '];//the total pixel width taken up so far on the current line
            boolean is_bolded=false;
            int pos=chapter_tag_location;
            // pos starts on the chapter's own tag, so the pos!=chapter_tag_location test below
            // keeps that tag from ending the loop at once.
            while(pos<m.chapterDataLength){
                if( (m.chapterData[pos]&0xFF)==';' && (m.chapterData[pos+1]&0xFF)=='k' && pos!=chapter_tag_location){//it's a new chapter, so stop
                    break;
                }
                if(cancelled){
                    m.loadAborted=true;m.contentLoaded=false;m.lineCount= 0;m.reading=false;m.chapterData=null;
                    return;
                }
                
                if(m.chapterData==null)break;
                
                if(!header_read){
                    header_read=true;
                    // Header layout: ";k", one more byte, then decimal digits ending in '='. The
                    // digits give the paragraph total, which is used for anchor and the progress
                    // interval.
                    if(pos==chapter_tag_location && m.chapterData[pos]==';' && m.chapterData[pos+1]=='k'){
                        // the chapter tag is followed by a number terminated by '='
                        pos+=3;
                        int digit=pos;
                        m.lineTotal=0;
                        while(true){
                            // Digits are stored one below their value. For example, stored bytes
                            // '1','1' then '=' give 0+2=2, then 2*10=20, then 20+2=22; anchor
                            // becomes 22 and anchor_interval 11.
                            m.lineTotal+=m.chapterData[digit]+1-'0';
                            if(m.chapterData[digit+1]=='='){
                                pos=digit+2;
                                anchor=m.lineTotal;
                                anchor_interval=anchor>>1;
                                anchor_count=1;
                                break;
                            }
                            m.lineTotal*=10;
                            digit++;
                        }
                        // pos was set to the byte after '=', and this increment skips that byte as
                        // well before the next pass.
                        pos++;
                        continue;
                    }
                }
                
                //a '$' at the start of a line starts a bolded header
                if(!is_bolded && m.chapterData[pos]=='$' && m.chapterData[pos-1]=='\n'){
                    // A header line begins after the '$'. line_number counts paragraphs of either
                    // kind and is recorded per line in lineMarks.
                    is_bolded=true;is_body=false;x=m.fontWidths[' '];line_number++;
                    pos++;body_start_location_in_byte=pos;
                    anchor_count=line_number;
                    // Requests a repaint of this canvas every anchor_interval paragraphs.
                    if(anchor_count%anchor_interval==0) repaint();
                }
                if(!is_body){
                    // Any line start that is not '$' begins a plain paragraph; the alternate font
                    // is reset until a '<a' or '<l' tag appears.
                    if( m.chapterData[pos]!='$' && m.chapterData[pos-1]=='\n'){
                        alt_font_used=false;is_body=true;is_bolded=false;line_number++;
                        anchor_count=line_number;
                        if(anchor_count%anchor_interval==0) repaint();
                        x=m.fontWidths[' '];
                        body_start_location_in_byte=pos;
                    }
                }
                
                // text bytes are stored shifted down by one, except newlines and spaces
                short current_char=(short)(m.chapterData[pos]&0xFF);
                if(current_char!='\n' && current_char!=' ' && current_char<128) current_char++;
                
                // Break points are only recorded while the row still fits. Headers break only at
                // spaces, body text also at the listed punctuation, and words_this_row keeps how
                // many stored characters lie before the break.
                if(is_bolded){
                    if(current_char==' '  && x <=line_width_max){//only store bolded words off the last word
                        last_word_break_byte=pos;
                        words_this_row=index;
                    }
                }else{
                    //plain text
                    if( is_body && (current_char==' ' ||current_char=='\n'|| current_char=='(' ||
                            current_char==')'|| current_char=='-' ||
                            current_char==',' ||current_char=='!'||
                            current_char==';' ||current_char=='\"' ||
                            current_char==':' || current_char=='.'          ) && x <=line_width_max){
                        last_word_break_byte=pos;
                        words_this_row=index;
                        last_char_written=current_char;
                    }
                }
                
                // The tag test uses the shifted current_char for '<' but the raw next byte for the
                // letter. pos ends four bytes on, and the line start is set to three bytes past
                // '<'.
                if(is_body && m.chapterData.length>=pos+1 && current_char=='<'){
                    if(m.chapterData[pos+1]=='a'){
                        alt_font_used=true;
                        line_width_max=(sw-m.textMargin-m.altFontWidths['A']);
                        m.paragraphStyle[line_number]=m.aTagStyle;
                        pos+=3;
                        body_start_location_in_byte=pos;
                        pos++;
                        continue;
                    }
                    if(m.chapterData[pos+1]=='l'){
                        alt_font_used=true;
                        // List paragraphs lose listIndent plus 8 more pixels of width than '<a'
                        // paragraphs.
                        line_width_max=(sw-m.listIndent-m.textMargin-m.altFontWidths['A']-8);
                        m.paragraphStyle[line_number]=m.lTagStyle;
                        pos+=3;
                        body_start_location_in_byte=pos;
                        pos++;
                        continue;
                    }
                }
                
                //do we need return?
                if((is_body || is_bolded)&&   x >=line_width_max && words_this_row!=0 ) {

                    // A row wraps only when it is full and holds at least one recorded break, so a
                    // single word longer than the line is never split.
                    if(last_word_break_byte<body_start_location_in_byte) 
                        body_start_location_in_byte=last_word_break_byte;
                    // Each line is packed as start<<10 | length; for example, start 5000 and
                    // length 30 give 5120030. Reading it back means start = value>>10 and length =
                    // value&1023, so the length must stay below 1024.
                    m.lineCount++;m.lineOffsets[m.lineCount]=(((((body_start_location_in_byte)<< 10)|((last_word_break_byte)-(body_start_location_in_byte)))));
                    m.lineMarks[m.lineCount]=(char)line_number;
                    // lineCount is raised before storing, so line numbers start at 1 and 0 in
                    // anchorLines means that paragraph has no line yet; only the first line of
                    // each paragraph is kept there.
                    if(m.anchorLines[line_number]==0) m.anchorLines[line_number]=(short)m.lineCount;
                    if(is_bolded) m.lineTypes[m.lineCount]=1;
                    else m.lineTypes[m.lineCount]=2;
                    // y moves down by the height of the line just stored: the alternate or normal
                    // line height for body text, 26 pixels for a header.
                    if(is_body){
                        if(alt_font_used){
                            line_height=m.altLineHeight;
                            y+=m.altLineHeight;
                        }else{
                            line_height=m.lineHeight;
                            y+=m.lineHeight;
                        }
                    }else{
                        if(is_bolded){
                            line_height=26;
                            y+=26;
                        }
                    }
                    // If the next line would reach the bottom margin, the current lineCount
                    // becomes the start of a new page and y goes back to 2.
                    if(y+line_height >=sh-m.bottomMargin){
                        page++;
                        m.pageStarts[page]=(short)m.lineCount;
                        
                        y=2;
                    }
                    
                    // The characters stored after the break move to the front of the row buffer
                    // and x is rebuilt from their widths. Body text skips spaces; headers use 6
                    // pixels for '&', 8 for other values below 240 and nothing for '#'.
                    if(alt_font_used){x=m.altFontWidths[' '];}else{x=m.fontWidths[' '];}
                    int kept=0;
                    for(int i2=words_this_row;i2< index;i2++){
                        if(is_body){
                            while(i2<index && char_line_data[i2]==' ') i2++;
                            if(i2==index) break;
                            char ch=char_line_data[i2];
                            char_line_data[kept]=char_line_data[i2];
                            
                            if( ch >=0 &&  ch <='~')
                                if(alt_font_used){x+=m.altFontWidths[ch];}else{x+=m.fontWidths[ch];}
                            
                        }else{
                            if(is_bolded){
                                if(short_line_data[i2]!='#') short_line_data[kept]=short_line_data[i2];
                                if(short_line_data[i2] <240 && short_line_data[i2]!='#') {
                                    if(short_line_data[i2]=='&'){
                                        x+=6;
                                    }else{
                                        x+=8;
                                    }
                                }
                            }
                        }
                        kept++;
                    }
                    index=kept;
                    
                    
                    if(last_word_break_byte<body_start_location_in_byte)last_word_break_byte= body_start_location_in_byte;
                    // The byte at the break is not counted in the line's length. After a space
                    // break the next line starts one byte later, after any other break it starts
                    // at the break byte, and an empty carry-over starts it at the break itself.
                    if(index==0){
                        body_start_location_in_byte=last_word_break_byte;//don't add 1;
                        if(alt_font_used){x=m.altFontWidths[' '];}else{x=m.fontWidths[' '];}
                        
                    }
                    else if(index==1&& char_line_data[0]=='\n' && is_body){
                        index=0;
                        body_start_location_in_byte=last_word_break_byte+1;
                        if(alt_font_used){x=m.altFontWidths[' '];}else{x=m.fontWidths[' '];}
                    }else if(index==1&& char_line_data[0]==1 && is_bolded){
                        index=0;
                        body_start_location_in_byte=last_word_break_byte+1;
                    }else if(last_char_written==' ') body_start_location_in_byte=last_word_break_byte+1;
                    else body_start_location_in_byte=last_word_break_byte;

                    // If the byte that caused the wrap is itself a break, it becomes the first
                    // break of the new row.
                    if(is_bolded){
                        if(current_char==' ') last_word_break_byte=pos;
                    }else{
                        if(is_body){
                            if(current_char==' ' ||current_char=='\n'|| current_char=='(' ||
                                    current_char==')'|| current_char=='-' ||
                                    current_char==','||current_char=='!'||
                                    current_char==';' ||current_char=='\"' ||
                                    current_char==':' || current_char=='.'          ){
                                last_word_break_byte=pos;
                            }
                        }
                    }
                    
                }
                
                
                // This block will handle return characters which appear when the word itself ends the line
                // like "loretest\nestasdfsadf"
                if((is_body || is_bolded)&&  m.chapterData[pos]=='\n'){
                    
                    // A newline ends the line at pos, so the newline byte is never counted in the
                    // line's length.
                    if(pos<body_start_location_in_byte) body_start_location_in_byte=pos;
                    m.lineCount++;m.lineOffsets[m.lineCount]=(((((body_start_location_in_byte)<< 10)|((pos)-(body_start_location_in_byte)))));
                    m.lineMarks[m.lineCount]=(char)line_number;if(m.anchorLines[line_number]==0) m.anchorLines[line_number]=(short)m.lineCount;
                    if(is_bolded) m.lineTypes[m.lineCount]=1;
                    else m.lineTypes[m.lineCount]=2;
                    
                    index=0;
                    if(alt_font_used){x=m.altFontWidths[' '];}else{x=m.fontWidths[' '];}
                    
                    //is a header following?
                    if(is_body){
                        // The gap depends on what follows. Before a '$' header the body line adds
                        // 4 pixels and the header's 26 becomes 30 in line_height; otherwise it
                        // adds one body line height. No gap is added once anchor_count reaches the
                        // header total.
                        if(anchor_count!=anchor &&  m.chapterData.length>(pos+1)){
                            if(m.chapterData[pos+1]=='$'){
                                line_height=26;
                                if(alt_font_used){
                                    y+=m.altLineHeight;
                                }else{
                                    y+=m.lineHeight;
                                }
                                line_height+=4;y+=4;
                            }else{
                                if(alt_font_used){
                                    y+=m.altLineHeight;
                                }else{
                                    y+=m.lineHeight;
                                }
                            }
                        }
                    }else{
                        // A header line before another header adds 26. Otherwise it adds 26 plus 2
                        // and sets line_height to the body height plus 2.
                        if(is_bolded && anchor_count!=anchor &&  m.chapterData.length>(pos+1)){
                            if(m.chapterData[pos+1]=='$'){
                                line_height=26;
                                y+=26;
                            }else{
                                y+=26;//empty line
                                line_height=m.lineHeight;
                                line_height+=2;y+=2;
                            }
                        }
                    }
                    
                    // The same page-break rule as for wrapped lines, applied after a paragraph's
                    // spacing.
                    if(y+line_height >=sh-m.bottomMargin){
                        page++;
                        m.pageStarts[page]=(short)m.lineCount;
                        
                        y=2;
                    }
                    // Clearing both flags lets the next byte, whose predecessor is this newline,
                    // start a new paragraph.
                    is_body=false;is_bolded=false;
                }else{
                    // A newline outside any paragraph only resets the row and flags; it emits no
                    // line.
                    if(m.chapterData[pos]=='\n'){
                        index=0;
                        x=m.fontWidths[' '];
                        is_body=false;is_bolded=false;    
                    }
                }
                
                // Body characters are stored only when their value is 126 or less, and only those
                // are added to the pixel width.
                if( (current_char >=0 && current_char <=126 ) && is_body){//only store chars 0-126
                    char_line_data[index++]=(char)current_char;
                    if(alt_font_used){
                        x+=m.altFontWidths[current_char];
                    }else{
                        x+=m.fontWidths[current_char];
                    }           
                }else{//if not body, we have a bolded word
                    // Header characters are kept as shorts so values of 128 and up survive; '#' is
                    // neither stored nor measured.
                    if(is_bolded){
                        if(current_char!='#') short_line_data[index++]=current_char;
                        if(current_char <240 && current_char!='#') {
                            if(current_char=='&'){
                                x+=6;
                            }else{
                                x+=8;
                            }
                        }
                    }
                }
                
                pos++;
                
            }
            
            // One entry past the last page holds lineCount+1, so each page p covers the lines from
            // pageStarts[p] up to pageStarts[p+1]-1.
            m.pageStarts[page+1]=(short)(m.lineCount+1);
            
            m.pageCount=page;//page count
            m.contentLoaded=true;
            m.loading=false;
            if(cancelled){m.loadAborted=true;m.contentLoaded=false;m.lineCount= 0;m.reading=false;m.chapterData=null;}
            
            if(!cancelled && !m.contentLoaded){ return;}
            m.repaint();
            display.setCurrent(m);
        }catch(OutOfMemoryError e){
            // pageCache is released along with chapterData, so the reader returns with both
            // buffers dropped after running out of memory.
            m.showAlert("Could not load chapter! Out of memory?", "Could not load chapter", ReaderMidlet.alertError);
            m.chapterData=null;m.pageCache=null;m.loadAborted=true;m.contentLoaded=false;m.lineCount= 0;m.reading=false;
            m.repaint();
            display.setCurrent(m);
        }catch(Exception ex){
            ex.printStackTrace();
            m.chapterData=null;m.pageCache=null;m.loadAborted=true;m.contentLoaded=false;m.lineCount= 0;m.reading=false;
            m.repaint();
            display.setCurrent(m);
        }
    }
    /**
     * Takes effect at the next byte the layout loop reads; the loop then clears the buffer and
     * marks the load aborted.
     */
    public void cancel(){
        cancelled=true;
    }
    /**
     * Commands added to this canvas have no effect.
     */
    public void commandAction(Command command, Displayable displayable) {
    }
}
