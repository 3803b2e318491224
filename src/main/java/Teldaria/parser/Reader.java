/*
 * Parses puzzles from a text file, one per loadNext call. A header line "data(...)" gives the
 * name, number and grid size. Row lines "[](...)" give the cell records, and a line ")).",
 * possibly with surrounding whitespace, ends the puzzle. Single-character records become free
 * cells, and "a/b" records start a vertical sum a and a horizontal sum b, where "x" means none.
 * loadNext returns null and closes the stream once the file is exhausted.
 */
package Teldaria.parser;

import Teldaria.Cell;
import Teldaria.TeldariaProblem;
import Teldaria.Sequence;
import Teldaria.SumAlldiffPb;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * The class Reader is responsible to parse the datas in ECLIPS format and to give TeldariaProblem to calling
 * object with loadNext().
 */

public class Reader implements Closeable {


	private BufferedReader in;

	public Reader(String file) throws FileNotFoundException {
		super();
		in = new BufferedReader(new FileReader(file));	
	}

	public TeldariaProblem loadNext() throws IOException{
		String line;
		// Group 1 is the name part, group 2 the problem number, group 4 the row count and group 5
		// the column count; group 3 is matched but not used.
		Pattern startPattern = Pattern.compile("data\\((.*?),(\\d*?),(.*?),(\\d*?),(\\d*?),.*?" );
		Pattern rowPattern = Pattern.compile("\\s*\\[\\]\\((.*?)\\),?\\s*?" );
		Pattern endPattern = Pattern.compile("\\s*\\)\\)\\.\\s*" );
		Matcher m,row;
		while( (line=in.readLine()) != null)
		{
			if(line.startsWith("/*")){
				do{line = in.readLine();
				}while(!line.startsWith("*/"));
			}

			m = startPattern.matcher(line);
			if(m.matches()){
				//New Teldaria puzzle found.
				String name = m.group(1)+" "+ m.group(5);
				int pbNbr;
				// A header whose number field is empty or non-numeric gets problem number 0.
				try{pbNbr= Integer.parseInt(m.group(2));}catch(NumberFormatException e){
					pbNbr=0;
				}
				int nblig = Integer.parseInt(m.group(4));
				int nbcol = Integer.parseInt(m.group(5));

				System.out.println(pbNbr+ " "+name);
				
				//let's create the Matrix of "XX/XX/" records.
				int rowNb = 0;
				// A row with more cells than the header's column count, or more rows than its row
				// count, throws here. The catch prints the row and exits the program.
				String[][] inst = new String[nblig][nbcol];
				line = in.readLine();
				while(!endPattern.matcher(line).matches()){
					row = rowPattern.matcher(line);
					if(row.matches()){
						try{
							String[] cells = row.group(1).split(",");

							for (int i=0 ; i<cells.length;i++){
								inst[rowNb][i] = cells[i].trim();
							}
							rowNb++;      
						}catch(ArrayIndexOutOfBoundsException e){
							System.out.println(row.group());
							e.printStackTrace();
							System.exit(0);
						}
					}
					line = in.readLine();
				}
				TeldariaProblem kprob = new TeldariaProblem(name, pbNbr);
				kprob.createMatrix(nblig,nbcol);
				// Free cells are created in a first pass so the second pass can fetch them with
				// getCell when building sequences.
				for (int i=0;i<inst.length;i++){		
					for (int j=0;j<inst[0].length;j++){
						// a single-character record means that the box is free !
						if(inst[i][j].length()==1)
							kprob.setCell(new Cell(i,j));
					}
				}
								
				for (int i=0;i<inst.length;i++){		
					for (int j=0;j<inst[0].length;j++){
						if(inst[i][j].length()!=1){
							//every sum record will be treated here.
							String [] sum= inst[i][j].split("/");

							//Vertical sequence
							if(! sum[0].equals("x")){
								// The scan runs down until the grid edge or the next
								// multi-character record, then steps back one. Example: record
								// "17/x" at (0,1) with free cells at (1,1) and (2,1) and a record
								// at (3,1). pos stops at 3 and becomes 2, giving length 2, sum 17,
								// and a sequence from (1,1) to (2,1).
								int pos = i;
								do{
									pos++;
								}while(pos<inst.length && inst[pos][j].length()==1);
								pos--;

								SumAlldiffPb sumAD = kprob.setSumAlldiffPb((pos-i),Integer.parseInt(sum[0]));
								Sequence seq = new Sequence(kprob.getCell(i+1 ,j),
										kprob.getCell(pos,j), sumAD);
								
								kprob.addSequence(seq);
								for(int k = i+1; k <= pos;k++){
									kprob.getCell(k,j).setVerticalSeq(seq);
								}
							}
							//Horizontal sequence
							if(! sum[1].equals("x")){
								// Same scan as the vertical case, moving along the row.
								int pos = j;
								do{
									pos++;
								}while(pos<inst[0].length && inst[i][pos].length()==1);
								pos--;

								SumAlldiffPb sumAD = kprob.setSumAlldiffPb((pos-j), Integer.parseInt(sum[1]));
								Sequence seq = new Sequence(kprob.getCell(i,j+1),
										kprob.getCell(i,pos), sumAD);

								kprob.addSequence(seq);
								for(int k = j+1; k <= pos;k++){
									kprob.getCell(i,k).setHorizontalSeq(seq);
								}
							}					
						}
					}
				}
				return kprob;
			}
		}
		// close() may run again later, for example from try-with-resources, and closing a
		// BufferedReader twice has no further effect.
		in.close();
		return null;
	}

	public void close() throws IOException {
		in.close();
	}

	/**
	 * Only for testing purpose
	 * @param args
	 */
	public static void main(String[] args) {
		try (Reader temp = new Reader("data.ecl")) {
			while(temp.loadNext()!=null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



}
