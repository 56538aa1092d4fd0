package net.renraren.wagnetmobile.utilities;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class utils {

    public static TransparantDialog transparantDialog1;
    public static TransparantDialog transparantDialog2;

    public static TransparantDialog getTransparantDialog1(){return transparantDialog1;}
    public static void setTransparantDialog1(TransparantDialog transparantDialog1Local){transparantDialog1 = transparantDialog1Local;}

    public static TransparantDialog getTransparantDialog2(){return transparantDialog2;}
    public static void setTransparantDialog2(TransparantDialog transparantDialog2Local){transparantDialog2 = transparantDialog2Local;}


    /**
     * Reads the total memory from /proc/meminfo.
     * @return the total RAM in GB with up to two decimals, or an empty string if it is not above 1 GB or cannot be read
     */
    public static String getTotalRAM(){
        String str1 = "/proc/meminfo";// system file
        String str2="";//first line of the system file
        // "#.##" drops trailing zeros, so 4.0 is shown as "4".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        try
        {
            RandomAccessFile localFile = new RandomAccessFile(str1, "r");
            str2=localFile.readLine();//line 1 of system file that holds mem
            // Keeps the last run of digits on the first line, which is MemTotal in kB.
            Pattern p = Pattern.compile("(\\d+)");
            String tst=str2;
            Matcher m = p.matcher(tst);
            String x = "";
            while (m.find()){
                x = m.group(1);
            }

            localFile.close();
            // For example, 3906250 kB / 1048576 is about 3.73, which is returned as "3.73".
            double total_ram = (Double.parseDouble(x) / (1024 * 1024));//converts the kB value from the system file to GB
            if (total_ram > 1) {
                return decimalFormat.format(total_ram);
            }
            else
            {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }

}
