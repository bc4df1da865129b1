package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * One instance keeps shared working state in Prop, E, Kunits, ConvF and TLam. Calls on the same
 * instance see each other's results.
 */
public class HeliumLib {
    private double[] E = new double[16];
    private double[][] Prop = new double[42][3];
    private double[] Kunits = new double[41];
    private double[] ConvF = new double[HeliumLib.NCF];
    private static double HeGasConst = 2077.23476D;
    private double TLam;

    /**
     * Fills alpha in place. Row index selects the property, and columns 0, 1 and 2 are the single
     * or blended state and the two sides. alpha needs at least 42 rows of 3 columns, and row 40
     * column 0 is read as Lamda.
     */
    public Object[] calcBreak(int status, double[][] alpha, int ICB, int ICB2, double Edge2, int ICB3, double Edge3, int ICB4, int ICB5, int jter) {
        // Range checks run only on a positive status. The density checks apply only while jter is
        // 11 or less. The first failing check sets the code.
        if(status >= 1) {
            if(alpha[2][0] < 0.7999D) {
                status = -161;
            } else if(alpha[2][0] > 1500.1D) {
                status = -162;
            } else if(jter <= 11) {
                if(alpha[3][0] > this.DenMax(alpha[2][0])) {
                    status = -163;
                } else if(this.Max(alpha[3][0], alpha[3][1]) <= 0.0D) {
                    status = -164;
                }
            }
        }

        // A status of 0 becomes -300. Every non-positive status returns at once with alpha as it
        // was.
        if(status == 0) {
            status = -300;
        }

        int ijk;
        if(status <= 0) {
            return this.returnCalc(status, alpha, ICB, ICB2, Edge2, ICB3, Edge3, ICB4, ICB5);
        } else {
            if(status == 1) {
                // From jter 20 on, row 1 keeps its incoming value instead of being recomputed.
                if(jter < 20) {
                    alpha[1][0] = this.Press(alpha[3][0], alpha[2][0]);
                }
            } else {
                // Both sides start from the column-0 values of rows 1, 2 and 6. Row 0 of columns 1
                // and 2 becomes the 0 and 1 ends of the EdgeR weight.
                alpha[1][1] = alpha[1][0];
                alpha[1][2] = alpha[1][0];
                alpha[2][1] = alpha[2][0];
                alpha[2][2] = alpha[2][0];
                alpha[6][0] = alpha[6][1];
                alpha[6][2] = alpha[6][1];
                alpha[0][1] = 0.0D;
                alpha[0][2] = 1.0D;
            }

            // This is tested before status 2 is narrowed to 4 or 5, so only an incoming 2 skips
            // it. Statuses 3, 4 and 5 passed in still fill column 0.
            if(status != 2) {
                alpha[4][0] = 1.0D / alpha[3][0];
                // Row 5 is row 1 over HeGasConst*T*density, with row 1 coming from Press for
                // status 1.
                alpha[5][0] = alpha[1][0] / (HeliumLib.HeGasConst * alpha[2][0] * alpha[3][0]);
            }

            double[] ResVar = new double[13];
            double[] DiffVar = new double[13];
            if(status >= 2) {
                alpha[5][1] = alpha[1][1] / (HeliumLib.HeGasConst * alpha[2][1] * alpha[3][1]);
                alpha[5][2] = alpha[1][2] / (HeliumLib.HeGasConst * alpha[2][2] * alpha[3][2]);
                alpha[4][1] = 1.0D / alpha[3][1];
                alpha[4][2] = 1.0D / alpha[3][2];
                // Row 7 is row 6 times T times the change in reciprocal density between the two
                // columns. All three columns get the same value.
                alpha[7][1] = alpha[6][1] * alpha[2][0] * (alpha[4][2] - alpha[4][1]);
                alpha[7][2] = alpha[7][1];
                alpha[7][0] = alpha[7][1];
            }

            double EdgeR = alpha[0][0];
            double EdgeL = 1.0D - EdgeR;
            // Status 2 narrows to one column from here on: 4 computes only column 1 and 5 only
            // column 2. Code 13 in ICB2 or ICB3 wins over 14, so ICB2=14 with ICB3=13 gives 4.
            if(status == 2) {
                if(ICB2 != 13 && ICB3 != 13) {
                    if(ICB2 == 14 || ICB3 == 14) {
                        status = 5;
                    }
                } else {
                    status = 4;
                }
            }

            // each decimal digit of ICB switches one group of properties on
            int i1L = ICB / 10000;
            int i2L = ICB % 10000 / 1000;
            int i3L = ICB % 1000 / 100;
            int i4L = ICB % 100 / 10;
            int i5L = ICB % 10;
            // Section 5 reads rows 8 and 14 to 24, so it forces SHAUG and Deriv on. For example,
            // ICB=1 runs groups 1, 2 and 5. ICB=10110 runs groups 1, 3 and 4.
            if(i5L >= 1) {
                i1L = 1;
                i2L = 1;
            }

            if(i1L > 0) {
                if(status >= 2) {
                    double[] scratch;
                    if(status != 5) {
                        scratch = this.SHAUG(alpha[1][1], alpha[2][1], alpha[3][1], alpha[4][1], alpha[5][1], alpha[6][1], alpha[7][1], alpha[8][1], alpha[9][1], alpha[10][1], alpha[11][1], alpha[12][1]);
                        alpha[1][1] = scratch[0];
                        alpha[2][1] = scratch[1];
                        alpha[3][1] = scratch[2];
                        alpha[4][1] = scratch[3];
                        alpha[5][1] = scratch[4];
                        alpha[6][1] = scratch[5];
                        alpha[7][1] = scratch[6];
                        alpha[8][1] = scratch[7];
                        alpha[9][1] = scratch[8];
                        alpha[10][1] = scratch[9];
                        alpha[11][1] = scratch[10];
                        alpha[12][1] = scratch[11];
                    }

                    if(status != 4) {
                        scratch = this.SHAUG(alpha[1][2], alpha[2][2], alpha[3][2], alpha[4][2], alpha[5][2], alpha[6][2], alpha[7][2], alpha[8][2], alpha[9][2], alpha[10][2], alpha[11][2], alpha[12][2]);
                        alpha[1][2] = scratch[0];
                        alpha[2][2] = scratch[1];
                        alpha[3][2] = scratch[2];
                        alpha[4][2] = scratch[3];
                        alpha[5][2] = scratch[4];
                        alpha[6][2] = scratch[5];
                        alpha[7][2] = scratch[6];
                        alpha[8][2] = scratch[7];
                        alpha[9][2] = scratch[8];
                        alpha[10][2] = scratch[9];
                        alpha[11][2] = scratch[10];
                        alpha[12][2] = scratch[11];
                    }

                    if(status <= 3) {
                        // With i1L set and status 2 or 3, this difference of row 9 overwrites the
                        // row-7 value set above. For statuses 4 and 5 the earlier product is kept.
                        alpha[7][0] = alpha[9][2] - alpha[9][1];
                        alpha[7][2] = alpha[7][0];
                    }

                    // Column 0 is the EdgeR-weighted blend of the two sides. With EdgeR=0.25,
                    // col2=100 and col1=20: 0.25*100 + 0.75*20 = 40.
                    alpha[8][0] = EdgeR * alpha[8][2] + EdgeL * alpha[8][1];
                    alpha[9][0] = EdgeR * alpha[9][2] + EdgeL * alpha[9][1];
                    alpha[10][0] = EdgeR * alpha[10][2] + EdgeL * alpha[10][1];
                    alpha[11][0] = EdgeR * alpha[11][2] + EdgeL * alpha[11][1];
                    alpha[12][0] = EdgeR * alpha[12][2] + EdgeL * alpha[12][1];
                } else {
                    double[] scratch = this.SHAUG(alpha[1][0], alpha[2][0], alpha[3][0], alpha[4][0], alpha[5][0], alpha[6][0], alpha[7][0], alpha[8][0], alpha[9][0], alpha[10][0], alpha[11][0], alpha[12][0]);
                    alpha[1][0] = scratch[0];
                    alpha[2][0] = scratch[1];
                    alpha[3][0] = scratch[2];
                    alpha[4][0] = scratch[3];
                    alpha[5][0] = scratch[4];
                    alpha[6][0] = scratch[5];
                    alpha[7][0] = scratch[6];
                    alpha[8][0] = scratch[7];
                    alpha[9][0] = scratch[8];
                    alpha[10][0] = scratch[9];
                    alpha[11][0] = scratch[10];
                    alpha[12][0] = scratch[11];
                }
            }

            if(i2L > 0) {
                if(status >= 2) {
                    double[] scratch;
                    if(status != 5) {
                        scratch = this.Deriv(alpha[14][1], alpha[15][1], alpha[16][1], alpha[17][1], alpha[18][1], alpha[19][1], alpha[20][1], alpha[21][1], alpha[22][1], alpha[23][1], alpha[24][1], alpha[3][1], alpha[2][1]);
                        alpha[14][1] = scratch[0];
                        alpha[15][1] = scratch[1];
                        alpha[16][1] = scratch[2];
                        alpha[17][1] = scratch[3];
                        alpha[18][1] = scratch[4];
                        alpha[19][1] = scratch[5];
                        alpha[20][1] = scratch[6];
                        alpha[21][1] = scratch[7];
                        alpha[22][1] = scratch[8];
                        alpha[23][1] = scratch[9];
                        alpha[24][1] = scratch[10];
                        alpha[3][1] = scratch[11];
                        alpha[2][1] = scratch[12];
                    }

                    if(status != 4) {
                        scratch = this.Deriv(alpha[14][2], alpha[15][2], alpha[16][2], alpha[17][2], alpha[18][2], alpha[19][2], alpha[20][2], alpha[21][2], alpha[22][2], alpha[23][2], alpha[24][2], alpha[3][2], alpha[2][2]);
                        alpha[14][2] = scratch[0];
                        alpha[15][2] = scratch[1];
                        alpha[16][2] = scratch[2];
                        alpha[17][2] = scratch[3];
                        alpha[18][2] = scratch[4];
                        alpha[19][2] = scratch[5];
                        alpha[20][2] = scratch[6];
                        alpha[21][2] = scratch[7];
                        alpha[22][2] = scratch[8];
                        alpha[23][2] = scratch[9];
                        alpha[24][2] = scratch[10];
                        alpha[3][2] = scratch[11];
                        alpha[2][2] = scratch[12];
                    }
                } else {
                    double[] scratch = this.Deriv(alpha[14][0], alpha[15][0], alpha[16][0], alpha[17][0], alpha[18][0], alpha[19][0], alpha[20][0], alpha[21][0], alpha[22][0], alpha[23][0], alpha[24][0], alpha[3][0], alpha[2][0]);
                    alpha[14][0] = scratch[0];
                    alpha[15][0] = scratch[1];
                    alpha[16][0] = scratch[2];
                    alpha[17][0] = scratch[3];
                    alpha[18][0] = scratch[4];
                    alpha[19][0] = scratch[5];
                    alpha[20][0] = scratch[6];
                    alpha[21][0] = scratch[7];
                    alpha[22][0] = scratch[8];
                    alpha[23][0] = scratch[9];
                    alpha[24][0] = scratch[10];
                    alpha[3][0] = scratch[11];
                    alpha[2][0] = scratch[12];
                }
            }

            if(i3L > 0) {
                if(status >= 2) {
                    // Columns 1 and 2 share the copied temperature, so the value computed for
                    // column 1 is reused for column 2.
                    alpha[29][1] = this.STen(alpha[2][1]);
                    alpha[29][2] = alpha[29][1];
                    if(status != 5) {
                        alpha[25][1] = this.Viscos(alpha[3][1], alpha[2][1]);
                        alpha[26][1] = this.TCon(alpha[3][1], alpha[2][1]);
                        // Each ratio is skipped when its divisor is not positive, so the row keeps
                        // whatever the caller passed. Row 14 is only fresh when i2L was on.
                        if(alpha[26][1] > 0.0D) {
                            alpha[27][1] = alpha[25][1] * alpha[14][1] / alpha[26][1];
                        }

                        if(alpha[14][1] > 0.0D) {
                            alpha[28][1] = alpha[26][1] / (alpha[3][1] * alpha[14][1]);
                        }
                    }

                    if(status != 4) {
                        alpha[25][2] = this.Viscos(alpha[3][2], alpha[2][2]);
                        alpha[26][2] = this.TCon(alpha[3][2], alpha[2][2]);
                        if(alpha[26][2] > 0.0D) {
                            alpha[27][2] = alpha[25][2] * alpha[14][2] / alpha[26][2];
                        }

                        if(alpha[14][2] > 0.0D) {
                            alpha[28][2] = alpha[26][2] / (alpha[3][2] * alpha[14][2]);
                        }
                    }
                } else if(alpha[1][0] < 1.01E8D) {
                    alpha[25][0] = this.Viscos(alpha[3][0], alpha[2][0]);
                    alpha[26][0] = this.TCon(alpha[3][0], alpha[2][0]);
                    if(alpha[26][0] > 0.0D) {
                        alpha[27][0] = alpha[25][0] * alpha[14][0] / alpha[26][0];
                    }

                    if(alpha[14][0] > 0.0D) {
                        alpha[28][0] = alpha[26][0] / (alpha[3][0] * alpha[14][0]);
                    }
                }
            }

            if(i4L > 0) {
                double Lamda = alpha[40][0];
                // i4L columns by status: column 0 for 1 or 3, column 1 for 2 through 4, column 2
                // for 2, 3 or 5. The products are zero or negative only for those values.
                if((status - 1) * (status - 3) == 0) {
                    alpha[30][0] = this.DielHe(alpha[3][0]);
                    alpha[31][0] = this.Refr(alpha[3][0], Lamda);
                }

                if((status - 2) * (status - 4) <= 0) {
                    alpha[30][1] = this.DielHe(alpha[3][1]);
                    alpha[31][1] = this.Refr(alpha[3][1], Lamda);
                }

                if((status - 2) * (status - 3) * (status - 5) == 0) {
                    alpha[30][2] = this.DielHe(alpha[3][2]);
                    alpha[31][2] = this.Refr(alpha[3][2], Lamda);
                }
            }

            double A = 0.0D;
            double B = 0.0D;
            if(i5L > 0 && status < 5) {
                // min(1, status-1) sends status 1 to column 0 and statuses 2 to 4 to column 1.
                // Column 2 never gets the section-5 treatment.
                ijk = (int)this.Min(1.0D, (double)(status - 1));
                double[] ResVar2 = new double[3];
                double[] scratch = this.AMLap(A, B, alpha[3][ijk]);
                A = scratch[0];
                B = scratch[1];
                alpha[3][ijk] = scratch[2];
                // B comes from AMLap and may also change the density row. Section 5 applies only
                // when the temperature is below B.
                if(alpha[2][ijk] < B) {
                    alpha[39][ijk] = this.TLam;
                    // Differences within 1e-6 of zero snap to exactly 0, so the test below treats
                    // near-equal as not below.
                    alpha[33][ijk] = alpha[2][ijk] - this.TLam;
                    if(Math.abs(alpha[33][ijk]) < 1.0E-6D) {
                        alpha[33][ijk] = 0.0D;
                    }

                    alpha[32][ijk] = alpha[2][ijk] - this.TLfP(alpha[1][ijk]);
                    if(Math.abs(alpha[32][ijk]) < 1.0E-6D) {
                        alpha[32][ijk] = 0.0D;
                    }

                    // Only a difference below -1e-6 marks row 0 with -2 and hands the state to
                    // SuperF. SuperF rewrites density, temperature and rows 14 to 24.
                    if(alpha[33][ijk] <= -1.0E-6D) {
                        alpha[0][ijk] = -2.0D;
                        double[] scratch2 = new double[21];
                        double[] scratch3 = this.SuperF(alpha[34][ijk], alpha[35][ijk], alpha[36][ijk], alpha[37][ijk], alpha[38][ijk], alpha[1][ijk], alpha[3][ijk], alpha[2][ijk], alpha[33][ijk], alpha[8][ijk], alpha[14][ijk], alpha[15][ijk], alpha[16][ijk], alpha[17][ijk], alpha[18][ijk], alpha[19][ijk], alpha[20][ijk], alpha[21][ijk], alpha[22][ijk], alpha[23][ijk], alpha[24][ijk]);
                        alpha[34][ijk] = scratch3[0];
                        alpha[35][ijk] = scratch3[1];
                        alpha[36][ijk] = scratch3[2];
                        alpha[37][ijk] = scratch3[3];
                        alpha[38][ijk] = scratch3[4];
                        alpha[1][ijk] = scratch3[5];
                        alpha[3][ijk] = scratch3[6];
                        alpha[2][ijk] = scratch3[7];
                        alpha[33][ijk] = scratch3[8];
                        alpha[8][ijk] = scratch3[9];
                        alpha[14][ijk] = scratch3[10];
                        alpha[15][ijk] = scratch3[11];
                        alpha[16][ijk] = scratch3[12];
                        alpha[17][ijk] = scratch3[13];
                        alpha[18][ijk] = scratch3[14];
                        alpha[19][ijk] = scratch3[15];
                        alpha[20][ijk] = scratch3[16];
                        alpha[21][ijk] = scratch3[17];
                        alpha[22][ijk] = scratch3[18];
                        alpha[23][ijk] = scratch3[19];
                        alpha[24][ijk] = scratch3[20];
                    }
                }
            }

            // Unit conversion runs only after every property is computed, so all the math above
            // works in the base units. Rows 39 to 41 are never converted.
            if(this.Kunits[40] > 1.0D) {
                for(ijk = 1; ijk <= 38; ++ijk) {
                    // Kunits holds 1-based indices into ConvF. Every Kunits entry from 1 to 38
                    // must be at least 1, or the index goes negative and throws.
                    double convFLL = this.ConvF[(int)this.Kunits[ijk] - 1];
                    alpha[ijk][0] /= convFLL;
                    alpha[ijk][1] /= convFLL;
                    alpha[ijk][2] /= convFLL;
                }
            }

            // Prop gets rows 1 to 41 after conversion, so it keeps the converted values. Row 0 is
            // left out.
            for(ijk = 1; ijk <= 41; ++ijk) {
                this.Prop[ijk][0] = alpha[ijk][0];
                this.Prop[ijk][1] = alpha[ijk][1];
                this.Prop[ijk][2] = alpha[ijk][2];
            }

            return this.returnCalc(status, alpha, ICB, ICB2, Edge2, ICB3, Edge3, ICB4, ICB5);
        }
    }

    /**
     * Packs the status or error code, the same alpha array (not a copy), and the pass-through
     * control values into a 9-slot array in that order.
     */
    public Object[] returnCalc(int jter, double[][] alpha, int il, int ictest2, double edge2, int ictest3, double edge3, int ictest4, int ictest5) {
        Object[] ReturnResults = new Object[9];
        ReturnResults[0] = new Integer(jter);
        ReturnResults[1] = alpha;
        ReturnResults[2] = new Integer(il);
        ReturnResults[3] = new Integer(ictest2);
        ReturnResults[4] = new Double(edge2);
        ReturnResults[5] = new Integer(ictest3);
        ReturnResults[6] = new Double(edge3);
        ReturnResults[7] = new Integer(ictest4);
        ReturnResults[8] = new Integer(ictest5);
        return ReturnResults;
    }

    /**
     * Lookup with 1-based arguments from 1 to 15. Anything outside that range gives 0. The table
     * is symmetric, so JM(1,3) and JM(3,1) both give 3.
     */
    public int JM(int jm_var1, int jm_var2) {
        int[][] JMMatrix = new int[15][15];
        if(jm_var1 < 1 | jm_var1 > 15 | jm_var2 < 1 | jm_var2 > 15) {
            return 0;
        } else {
            // Arguments 3 and 4 map identically. Argument 12 always yields 0, and a zero entry
            // means no pairing. The table is rebuilt on every call.
            JMMatrix[0][0] = 0;
            JMMatrix[1][0] = 1;
            JMMatrix[2][0] = 3;
            JMMatrix[3][0] = 3;
            JMMatrix[4][0] = 6;
            JMMatrix[5][0] = 4;
            JMMatrix[6][0] = 10;
            JMMatrix[7][0] = 18;
            JMMatrix[8][0] = 12;
            JMMatrix[9][0] = 21;
            JMMatrix[10][0] = 16;
            JMMatrix[11][0] = 0;
            JMMatrix[12][0] = 12;
            JMMatrix[13][0] = 12;
            JMMatrix[14][0] = 22;
            JMMatrix[0][1] = 1;
            JMMatrix[1][1] = 0;
            JMMatrix[2][1] = 2;
            JMMatrix[3][1] = 2;
            JMMatrix[4][1] = 7;
            JMMatrix[5][1] = 0;
            JMMatrix[6][1] = 0;
            JMMatrix[7][1] = 19;
            JMMatrix[8][1] = 13;
            JMMatrix[9][1] = 0;
            JMMatrix[10][1] = 17;
            JMMatrix[11][1] = 0;
            JMMatrix[12][1] = 13;
            JMMatrix[13][1] = 13;
            JMMatrix[14][1] = 23;
            JMMatrix[0][2] = 3;
            JMMatrix[1][2] = 2;
            JMMatrix[2][2] = 0;
            JMMatrix[3][2] = 0;
            JMMatrix[4][2] = 8;
            JMMatrix[5][2] = 5;
            JMMatrix[6][2] = 11;
            JMMatrix[7][2] = 0;
            JMMatrix[8][2] = 0;
            JMMatrix[9][2] = 20;
            JMMatrix[10][2] = 0;
            JMMatrix[11][2] = 0;
            JMMatrix[12][2] = 15;
            JMMatrix[13][2] = 15;
            JMMatrix[14][2] = 24;
            JMMatrix[0][3] = 3;
            JMMatrix[1][3] = 2;
            JMMatrix[2][3] = 0;
            JMMatrix[3][3] = 0;
            JMMatrix[4][3] = 8;
            JMMatrix[5][3] = 5;
            JMMatrix[6][3] = 11;
            JMMatrix[7][3] = 0;
            JMMatrix[8][3] = 0;
            JMMatrix[9][3] = 20;
            JMMatrix[10][3] = 0;
            JMMatrix[11][3] = 0;
            JMMatrix[12][3] = 15;
            JMMatrix[13][3] = 15;
            JMMatrix[14][3] = 24;
            JMMatrix[0][4] = 6;
            JMMatrix[1][4] = 7;
            JMMatrix[2][4] = 8;
            JMMatrix[3][4] = 8;
            JMMatrix[4][4] = 0;
            JMMatrix[5][4] = 9;
            JMMatrix[6][4] = 0;
            JMMatrix[7][4] = 0;
            JMMatrix[8][4] = 0;
            JMMatrix[9][4] = 0;
            JMMatrix[10][4] = 0;
            JMMatrix[11][4] = 0;
            JMMatrix[12][4] = 14;
            JMMatrix[13][4] = 14;
            JMMatrix[14][4] = 0;
            JMMatrix[0][5] = 4;
            JMMatrix[1][5] = 0;
            JMMatrix[2][5] = 5;
            JMMatrix[3][5] = 5;
            JMMatrix[4][5] = 9;
            JMMatrix[5][5] = 0;
            JMMatrix[6][5] = 0;
            JMMatrix[7][5] = 0;
            JMMatrix[8][5] = 0;
            JMMatrix[9][5] = 0;
            JMMatrix[10][5] = 0;
            JMMatrix[11][5] = 0;
            JMMatrix[12][5] = 14;
            JMMatrix[13][5] = 14;
            JMMatrix[14][5] = 0;
            JMMatrix[0][6] = 10;
            JMMatrix[1][6] = 0;
            JMMatrix[2][6] = 11;
            JMMatrix[3][6] = 11;
            JMMatrix[4][6] = 0;
            JMMatrix[5][6] = 0;
            JMMatrix[6][6] = 0;
            JMMatrix[7][6] = 0;
            JMMatrix[8][6] = 0;
            JMMatrix[9][6] = 0;
            JMMatrix[10][6] = 0;
            JMMatrix[11][6] = 0;
            JMMatrix[12][6] = 14;
            JMMatrix[13][6] = 14;
            JMMatrix[14][6] = 0;
            JMMatrix[0][7] = 18;
            JMMatrix[1][7] = 19;
            JMMatrix[2][7] = 0;
            JMMatrix[3][7] = 0;
            JMMatrix[4][7] = 0;
            JMMatrix[5][7] = 0;
            JMMatrix[6][7] = 0;
            JMMatrix[7][7] = 0;
            JMMatrix[8][7] = 0;
            JMMatrix[9][7] = 0;
            JMMatrix[10][7] = 0;
            JMMatrix[11][7] = 0;
            JMMatrix[12][7] = 14;
            JMMatrix[13][7] = 14;
            JMMatrix[14][7] = 0;
            JMMatrix[0][8] = 12;
            JMMatrix[1][8] = 13;
            JMMatrix[2][8] = 0;
            JMMatrix[3][8] = 0;
            JMMatrix[4][8] = 0;
            JMMatrix[5][8] = 0;
            JMMatrix[6][8] = 0;
            JMMatrix[7][8] = 0;
            JMMatrix[8][8] = 0;
            JMMatrix[9][8] = 0;
            JMMatrix[10][8] = 0;
            JMMatrix[11][8] = 0;
            JMMatrix[12][8] = 0;
            JMMatrix[13][8] = 0;
            JMMatrix[14][8] = 0;
            JMMatrix[0][9] = 21;
            JMMatrix[1][9] = 0;
            JMMatrix[2][9] = 20;
            JMMatrix[3][9] = 20;
            JMMatrix[4][9] = 0;
            JMMatrix[5][9] = 0;
            JMMatrix[6][9] = 0;
            JMMatrix[7][9] = 0;
            JMMatrix[8][9] = 0;
            JMMatrix[9][9] = 0;
            JMMatrix[10][9] = 0;
            JMMatrix[11][9] = 0;
            JMMatrix[12][9] = 27;
            JMMatrix[13][9] = 0;
            JMMatrix[14][9] = 0;
            JMMatrix[0][10] = 16;
            JMMatrix[1][10] = 17;
            JMMatrix[2][10] = 0;
            JMMatrix[3][10] = 0;
            JMMatrix[4][10] = 0;
            JMMatrix[5][10] = 0;
            JMMatrix[6][10] = 0;
            JMMatrix[7][10] = 0;
            JMMatrix[8][10] = 0;
            JMMatrix[9][10] = 0;
            JMMatrix[10][10] = 0;
            JMMatrix[11][10] = 0;
            JMMatrix[12][10] = 0;
            JMMatrix[13][10] = 0;
            JMMatrix[14][10] = 26;
            JMMatrix[0][11] = 0;
            JMMatrix[1][11] = 0;
            JMMatrix[2][11] = 0;
            JMMatrix[3][11] = 0;
            JMMatrix[4][11] = 0;
            JMMatrix[5][11] = 0;
            JMMatrix[6][11] = 0;
            JMMatrix[7][11] = 0;
            JMMatrix[8][11] = 0;
            JMMatrix[9][11] = 0;
            JMMatrix[10][11] = 0;
            JMMatrix[11][11] = 0;
            JMMatrix[12][11] = 0;
            JMMatrix[13][11] = 0;
            JMMatrix[14][11] = 0;
            JMMatrix[0][12] = 12;
            JMMatrix[1][12] = 13;
            JMMatrix[2][12] = 15;
            JMMatrix[3][12] = 15;
            JMMatrix[4][12] = 14;
            JMMatrix[5][12] = 14;
            JMMatrix[6][12] = 14;
            JMMatrix[7][12] = 14;
            JMMatrix[8][12] = 0;
            JMMatrix[9][12] = 27;
            JMMatrix[10][12] = 0;
            JMMatrix[11][12] = 0;
            JMMatrix[12][12] = 0;
            JMMatrix[13][12] = 0;
            JMMatrix[14][12] = 25;
            JMMatrix[0][13] = 12;
            JMMatrix[1][13] = 13;
            JMMatrix[2][13] = 15;
            JMMatrix[3][13] = 15;
            JMMatrix[4][13] = 14;
            JMMatrix[5][13] = 14;
            JMMatrix[6][13] = 14;
            JMMatrix[7][13] = 14;
            JMMatrix[8][13] = 0;
            JMMatrix[9][13] = 0;
            JMMatrix[10][13] = 0;
            JMMatrix[11][13] = 0;
            JMMatrix[12][13] = 0;
            JMMatrix[13][13] = 0;
            JMMatrix[14][13] = 0;
            JMMatrix[0][14] = 22;
            JMMatrix[1][14] = 23;
            JMMatrix[2][14] = 24;
            JMMatrix[3][14] = 24;
            JMMatrix[4][14] = 0;
            JMMatrix[5][14] = 0;
            JMMatrix[6][14] = 0;
            JMMatrix[7][14] = 0;
            JMMatrix[8][14] = 0;
            JMMatrix[9][14] = 0;
            JMMatrix[10][14] = 26;
            JMMatrix[11][14] = 0;
            JMMatrix[12][14] = 25;
            JMMatrix[13][14] = 0;
            JMMatrix[14][14] = 0;
            return JMMatrix[jm_var1 - 1][jm_var2 - 1];
        }
    }

    public double Roun01(double lx) {
        // Snaps near the ends of 0..1. For example, 2e-5 gives 0 and 0.99995 gives 1. Negative
        // input also gives 0.
        return lx < 3.0E-5D?0.0D:(lx > 0.9999D?1.0D:lx);
    }

    public void Prcis(int iprec) {
        double[] TestMSet = new double[]{0.0D, 0.03D, 0.01D, 0.003D, 0.001D, 3.0E-4D, 1.0E-4D, 3.0E-5D, 1.0E-5D, 3.0E-6D, 1.0E-6D, 3.0E-7D, 1.0E-7D, 3.0E-8D, 1.0E-8D, 3.0E-9D};
        double[] TestMlev = new double[]{20.0D, 0.5D, 0.002D};
        // Out-of-range precision levels clamp to 1 through 3 rather than failing.
        if(iprec > 3) {
            iprec = 3;
        } else if(iprec < 1) {
            iprec = 1;
        }

        // E[k] = TestMlev[level-1] * TestMSet[k] for k from 1 to 15. Level 2 gives E[1] = 0.5*0.03
        // = 0.015. TestMSet[0] is never used, and E[0] records the clamped level.
        double TestMin = TestMlev[iprec - 1];
        this.E[0] = (double)iprec;

        for(int jcf = 1; jcf <= 15; ++jcf) {
            this.E[jcf] = TestMin * TestMSet[jcf];
        }

    }
}
